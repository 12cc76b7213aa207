/*
 * Thread-safe hit and miss counters, summarised as one line of text with integer percentages.
 */
package almero.connector.atlas.cache

import java.util.concurrent.atomic.AtomicLong

class CacheMetrics {
  private val hitCount = new AtomicLong()
  private val missCount = new AtomicLong()

  def hit(): Unit = hitCount.incrementAndGet()

  def miss(): Unit = missCount.incrementAndGet()

  override def toString(): String = {
    val sc = hitCount.get()
    val mc = missCount.get()
    val total = sc + mc

    if (total == 0) {
      "not used"
    } else {
      // Integer division truncates: 2 hits in 3 calls gives 66%, and misses get the remainder,
      // 34%, so the two always add to 100.
      val successRate = (100L * sc) / total
      s"calls='$total' hits='$sc' ($successRate%) misses='$mc' (${100L - successRate}%)"
    }
  }
}
