/*
 * Immutable column record; owner, description and comment are optional, the other fields required.
 */
package almero.connector.atlas.client

final case class HiveColumnAttribute(
    owner: Option[String],
    qualifiedName: String,
    name: String,
    description: Option[String],
    comment: Option[String],
    position: Int,
    `type`: String
)
