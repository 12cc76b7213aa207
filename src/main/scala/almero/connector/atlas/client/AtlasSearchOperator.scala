package almero.connector.atlas.client

/**
 * Comparison operators of the Atlas search API's entity filters, written as their API string.
 */
sealed abstract class AtlasSearchOperator(val value: String)

object AtlasSearchOperator {
  case object EQ extends AtlasSearchOperator("eq")
}
