/*
 * Hive table attributes: qualifiedName and the columns sequence are always present, though columns
 * may be empty; the other four fields are optional.
 */
package almero.connector.atlas.client

final case class HiveTableAttribute(
    owner: Option[String],
    qualifiedName: String,
    columns: Seq[HiveColumnRef],
    name: Option[String],
    comment: Option[String],
    displayName: Option[String]
) extends ItemAttribute
