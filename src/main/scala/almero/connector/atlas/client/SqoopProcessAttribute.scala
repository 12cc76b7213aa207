/*
 * Attribute record of a SqoopProcess: optional input and output refs, plus a required qualified
 * name and operation string.
 */
package almero.connector.atlas.client

final case class SqoopProcessAttribute(
    outputs: Option[Seq[EntityRef]],
    inputs: Option[Seq[EntityRef]],
    qualifiedName: String,
    name: Option[String],
    description: Option[String],
    displayName: Option[String],
    operation: String
) extends ProcessAttribute
