package almero.connector.atlas.client

import java.time.Instant

final case class SqoopProcess(
  guid: String,
  status: String,
  createdBy: String,
  updatedBy: String,
  createTime: Instant,
  updateTime: Instant,
  attributes: SqoopProcessAttribute,
  relationshipAttributes: ProcessRelationshipAttributes)
    extends Entity {
  /**
   * Two outputs a, b give "Sqoop Process - a | b"; None gives "Unknown"; an empty list leaves
   * nothing after the dash.
   */
  override def displayName: String =
    NameParser.truncate("Sqoop Process - " + relationshipAttributes.outputs
      .map(refs => refs.map(_.displayName).mkString(" | "))
      .getOrElse("Unknown"))
}
