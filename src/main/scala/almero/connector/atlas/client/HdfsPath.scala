package almero.connector.atlas.client

import java.time.Instant

final case class HdfsPath(
    guid: String,
    status: String,
    createdBy: String,
    updatedBy: String,
    createTime: Instant,
    updateTime: Instant,
    attributes: HdfsPathAttribute,
    relationshipAttributes: HdfsPathRelationshipAttributes
) extends Entity {

  /**
   * Falls back to qualifiedName when name is absent, then keeps the last path segment, e.g.
   * "/data/raw/file.csv" gives "file.csv".
   */
  override def displayName: String = attributes.name.getOrElse(attributes.qualifiedName).split('/').last
}
