package almero.connector.atlas.client
import java.time.Instant

import almero.connector.atlas.client.Entity.HbaseTableQNameRegex

final case class HbaseTable(
  guid: String,
  status: String,
  createdBy: String,
  updatedBy: String,
  createTime: Instant,
  updateTime: Instant,
  attributes: HbaseTableAttribute,
  relationshipAttributes: HBaseRelationshipAttributes
) extends Entity {
  override def displayName: String =
    // Falls back to the second of HbaseTableQNameRegex's three groups when name is absent, else to
    // the unmatched qualified name itself.
    attributes.name.getOrElse {
      attributes.qualifiedName match {
        case HbaseTableQNameRegex(_, name, _) => name
        case qname                            => qname

      }
    }
}
