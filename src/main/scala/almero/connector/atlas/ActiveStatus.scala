/*
 * Checks a status string against ACTIVE ignoring case, as a predicate or a pattern extractor.
 */
package almero.connector.atlas

object ActiveStatus {
  val value: String = "ACTIVE"

  def isActive(status: String): Boolean =
    value.equalsIgnoreCase(status)

  def unapplySeq(status: String): Option[Seq[Unit]] =
    if (isActive(status)) Some(Vector.empty)
    else None
}
