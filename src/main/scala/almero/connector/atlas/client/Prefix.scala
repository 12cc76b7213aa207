/*
 * Builds every lowercase hex string of length min(length, 4), each wrapped in Some, or a single
 * None when length is zero.
 */
package almero.connector.atlas.client

object Prefix {
  def mkPrefixes(length: Int): Seq[Option[String]] =
    if (length == 0) {
      Vector(None)
    } else {
      val prefixLength = Math.min(length, 4)
      val digits = "0123456789abcdef".toSeq
      var prefixes = Vector("")
      for (_ <- 0 until prefixLength) {
        // Each pass appends every hex digit to every prefix, so a length of 2 gives 256 prefixes,
        // "00" to "ff".
        prefixes = for {
          p <- prefixes
          d <- digits
        } yield p + d
      }
      prefixes.map(Some(_))
    }
}
