// Stand-in for the host SDK's task context: a label that ties together the log lines of one task.
package almero.connector.commons.log

import almero.connector.source.ZeePath

import java.util.concurrent.atomic.AtomicLong

final class TracingContext private (val value: String) {
  override def toString: String = value
}

object TracingContext {
  private val counter = new AtomicLong()

  private def next(connectionCode: String, task: String): TracingContext =
    new TracingContext(s"ctx='$connectionCode/$task#${counter.incrementAndGet()}'")

  def inventory(connectionCode: String): TracingContext                  = next(connectionCode, "inventory")
  def extractItem(connectionCode: String, path: ZeePath): TracingContext = next(connectionCode, s"extract_item(${path.escapedValue})")
  def newConnector(name: String): TracingContext                         = next(name, "new_connector")
}
