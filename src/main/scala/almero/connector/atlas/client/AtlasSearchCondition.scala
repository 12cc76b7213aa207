package almero.connector.atlas.client

/**
 * How the Atlas search API combines the criteria of one filter, written as its API string.
 */
sealed abstract class AtlasSearchCondition(val value: String)

object AtlasSearchCondition {
  case object AND extends AtlasSearchCondition("AND")
  case object OR extends AtlasSearchCondition("OR")
}
