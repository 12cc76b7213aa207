/*
 * Derives a short name from a qualified name: it drops everything from the first "@", keeps only
 * the path if the rest parses as a URI, and cuts the result to 255 characters.
 */
package almero.connector.atlas.client

import java.net.URI
import scala.util.Try

object NameParser {

  def hadoopDbName(qualifiedName: String): String = {
    val nameWithoutDomain = qualifiedName
      .split("@") // Remove domain
      .headOption
      .getOrElse(qualifiedName)

    // If URI parsing fails, the name without its domain is kept as it is.
    truncate {
      Try(URI.create(nameWithoutDomain))
        .map(_.getPath)
        .getOrElse(nameWithoutDomain)
    }
  }

  /**
   * Null passes through unchanged, which also covers a URI whose path is null.
   */
  def truncate(str: String): String =
    if (str == null || str.length <= 255) {
      str
    } else {
      str.substring(0, 255)
    }
}
