// Stand-in for the host SDK's small utilities.
package almero.connector.commons.util

import java.time.format.DateTimeFormatter
import java.time.{Instant, ZoneOffset}
import java.util.function.Supplier

object DateUtil {
  private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

  /** An instant as shown to users: UTC, to the second. */
  def display(instant: Instant): String = format.format(instant)
}

object ClassLoaders {
  /** Runs `call` with the class loader of the caller's code (the one that made `call`) as context loader. */
  def fixContextClassLoader[T](call: Supplier[T]): T = {
    val thread   = Thread.currentThread()
    val original = thread.getContextClassLoader
    thread.setContextClassLoader(call.getClass.getClassLoader)
    try call.get()
    finally thread.setContextClassLoader(original)
  }
}
