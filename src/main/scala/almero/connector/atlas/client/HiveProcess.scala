package almero.connector.atlas.client

import java.time.Instant

/** Entity representing a transformation with one or multiple input or output.
  */
final case class HiveProcess(
    guid: String,
    status: String,
    createdBy: String,
    updatedBy: String,
    createTime: Instant,
    updateTime: Instant,
    attributes: HiveProcessAttribute,
    relationshipAttributes: ProcessRelationshipAttributes
) extends Entity {
  /**
   * Shows the operation type and only the last output's display name; "Unknown" when outputs is
   * absent or empty.
   */
  override def displayName: String = {
    s"${attributes.operationType} ${relationshipAttributes.outputs.flatMap(_.lastOption.map(_.displayName)).getOrElse("Unknown")}"
  }

}
