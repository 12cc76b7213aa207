package almero.connector.atlas.client

import java.time.Instant

/** Entity representing a Spark Job.
  * Inputs an outputs are represented in "relationshipAttributes" field.
  * "attributes" field contains the name and the qualified name (+ process owner) of the process.
  *
  *   "relationshipAttributes": {
  *       "outputs": [
  *           {
  *               "guid": "aafe9539-2eb2-40e3-8e03-3f761f238e37",
  *               "typeName": "persist_columns",
  *               "displayText": "data.activity@primary",
  *               ...
  *           }
  *       ],
  *       "inputs": [
  *           {
  *               "guid": "f6177981-b04a-4dfb-b6a7-0efc35d6b9fd",
  *               "typeName": "persist_columns",
  *               "displayText": "default.table@primary",
  *               ...
  *           },
  *           {
  *               "guid": "8dbfd360-c44b-4320-8707-ba8fbbef58fa",
  *               "typeName": "columns@primary",
  *               "displayText": "raw.table@primary",
  *               ...
  *           }
  *       ]
  *   }
  */
final case class SparkProcess(
    guid: String,
    status: String,
    createdBy: String,
    updatedBy: String,
    createTime: Instant,
    updateTime: Instant,
    attributes: SparkProcessAttribute,
    relationshipAttributes: ProcessRelationshipAttributes
) extends Entity {
  /**
   * Unlike a Hive process, every output is listed, in order, joined by " | ".
   */
  override def displayName: String = {
    // Two outputs named a and b give "Spark Application - a | b". Absent outputs give "Unknown",
    // but an empty output list leaves nothing after the dash.
    s"Spark Application - ${relationshipAttributes.outputs.map(_.map(_.displayName).mkString(" | ")).getOrElse("Unknown")}"
  }
}
