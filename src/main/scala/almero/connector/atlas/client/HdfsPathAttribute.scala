/*
 * HDFS path attributes: qualifiedName is required; owner, name, description and displayName are
 * optional.
 */
package almero.connector.atlas.client

final case class HdfsPathAttribute(
    owner: Option[String],
    qualifiedName: String,
    name: Option[String],
    description: Option[String],
    displayName: Option[String]
) extends ItemAttribute
