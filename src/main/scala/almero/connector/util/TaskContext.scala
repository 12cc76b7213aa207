/*
 * Builds labels for connector tasks from a connection code, the task kind and one sequence number
 * shared by all tasks.
 */
package almero.connector.util

import java.util.concurrent.atomic.AtomicInteger

import almero.connector.source.ZeePath

final class TaskContext private (val value: String) extends AnyVal {
  override def toString: String = value
}

object TaskContext {
  private val nextValue = new AtomicInteger()

  def inventory(connectionCode: String): TaskContext = {
    // Unsigned formatting keeps numbers non-negative after the atomic counter wraps past
    // Int.MaxValue.
    val number = Integer.toUnsignedString(nextValue.getAndIncrement())
    new TaskContext(s"$connectionCode/inventory#$number")
  }

  def extractItem(connectionCode: String, path: ZeePath): TaskContext = {
    val number = Integer.toUnsignedString(nextValue.getAndIncrement())
    new TaskContext(s"$connectionCode/extract_item#$number(path=${path.escapedValue})")
  }
}
