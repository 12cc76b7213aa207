package almero.connector.atlas.client

import java.time.Instant

final case class SqoopDbDatastore(
    guid: String,
    status: String,
    createdBy: String,
    updatedBy: String,
    createTime: Instant,
    updateTime: Instant,
    attributes: SqoopDbDatastoreAttribute,
    relationshipAttributes: SqoopDbDatastoreRelationshipAttributes
) extends Entity {
  override def displayName: String = {
    // Empty source or storeUri values are dropped, so source "mysql" and storeUri "jdbc:x" give
    // "mysql from jdbc:x"; if both are missing, the name is used.
    val sourceUri = List(
      attributes.source.filter(_.nonEmpty),
      attributes.storeUri.filter(_.nonEmpty).map(uri => s"from $uri")
    ).flatten.mkString(" ")
    val name = if (sourceUri.nonEmpty) sourceUri else attributes.name
    NameParser.truncate(s"Sqoop DB - $name")
  }
}
