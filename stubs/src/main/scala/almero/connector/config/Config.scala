// Stand-in for the host SDK's configuration helpers.
package almero.connector.config

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}
import scala.util.Try

final case class ConfigPropertyKey(value: String)

object ConfigPropertyKey {
  def of(value: String): ConfigPropertyKey = ConfigPropertyKey(value)
}

object FileConfiguration {
  /** Reads the text of the file that a setting names. */
  def readString(path: String): Try[String] = Try(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
}
