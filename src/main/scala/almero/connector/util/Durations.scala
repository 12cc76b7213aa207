/*
 * Formats the time elapsed since an instant as a short readable string such as "1h 2m 5s 40ms".
 */
package almero.connector.util

import java.time.{Duration => JavaDuration, Instant}

object Durations {

  /**
   * Each unit is subtracted before the next is read, so 3725.04 seconds gives "1h 2m 5s 40ms".
   * Zero units are skipped, and under one millisecond gives an empty string.
   */
  def elapsedSince(start: Instant): String = {
    var duration = JavaDuration.between(start, Instant.now())

    val sb: StringBuilder = new StringBuilder()
    val hours = duration.toHours
    if (hours > 0) {
      sb.append(hours)
      sb.append('h')
      duration = duration.minusHours(hours)
    }
    val minutes = duration.toMinutes
    if (minutes > 0) {
      if (sb.nonEmpty) {
        sb.append(' ')
      }
      sb.append(minutes)
      sb.append('m')
      duration = duration.minusMinutes(minutes)
    }
    val seconds = duration.getSeconds
    if (seconds > 0) {
      if (sb.nonEmpty) {
        sb.append(' ')
      }
      sb.append(seconds)
      sb.append('s')
      duration = duration.minusSeconds(seconds)
    }
    val millis = duration.toMillis
    if (millis > 0) {
      if (sb.nonEmpty) {
        sb.append(' ')
      }
      sb.append(millis)
      sb.append("ms")
    }

    sb.toString()
  }

}
