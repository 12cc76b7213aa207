/*
 * Attribute record of a SparkProcess: optional input and output refs, plus a required qualified
 * name and remote user.
 */
package almero.connector.atlas.client

final case class SparkProcessAttribute(
    outputs: Option[Seq[EntityRef]],
    inputs: Option[Seq[EntityRef]],
    qualifiedName: String,
    remoteUser: String,
    name: Option[String],
    description: Option[String],
    displayName: Option[String]
) extends ProcessAttribute
