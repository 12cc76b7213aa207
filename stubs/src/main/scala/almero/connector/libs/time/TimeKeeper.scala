// Stand-in for the host SDK's clock.
package almero.connector.libs.time

import java.time.Instant

object TimeKeeper {
  def now(): Instant = Instant.now()
}
