package almero.connector.atlas.client

import java.time.Instant

import almero.connector.atlas.client.Entity.HiveTableQNameRegex

final case class HiveTable(
  guid: String,
  status: String,
  createdBy: String,
  updatedBy: String,
  createTime: Instant,
  updateTime: Instant,
  attributes: HiveTableAttribute,
  relationshipAttributes: HiveRelationshipAttributes
) extends Entity {
  override def displayName: String =
    // Without a name, the regex's middle group is shown; a qualified name that fails the
    // full-string match is shown whole.
    attributes.name.getOrElse {
      attributes.qualifiedName match {
        case HiveTableQNameRegex(_, name, _) => name
        case qname                           => qname
      }
    }
}
