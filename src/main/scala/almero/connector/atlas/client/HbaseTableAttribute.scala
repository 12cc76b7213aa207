/*
 * HBase table attributes: qualifiedName is required, and the other four fields are optional.
 */
package almero.connector.atlas.client

final case class HbaseTableAttribute(
    owner: Option[String],
    qualifiedName: String,
    name: Option[String],
    comment: Option[String],
    displayName: Option[String]
) extends ItemAttribute
