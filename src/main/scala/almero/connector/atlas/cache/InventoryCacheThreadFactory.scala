/*
 * Makes daemon threads, which don't block JVM exit, named with the given name and a per-factory
 * counter starting at 1.
 */
package almero.connector.atlas.cache

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class InventoryCacheThreadFactory(private val name: String) extends ThreadFactory {
  private val threadIndex = new AtomicInteger(0)
  override def newThread(r: Runnable): Thread = {
    val thread = new Thread(r, s"atlas-inventory-cache-$name-${threadIndex.incrementAndGet()}")
    thread.setDaemon(true)
    thread
  }
}
