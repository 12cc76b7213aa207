package almero.connector.atlas.client

import java.time.Instant
import almero.connector.atlas.client.Entity.HiveTableQNameRegex
import almero.connector.atlas.client.Entity.HbaseTableQNameRegex

/**
 * Sealed, so every implementation must live in this file.
 */
sealed trait Entity {

  /** Globally unique identifier for an entity. */
  def guid: String

  /** Status of the entity. */
  def status: String

  def createdBy: String

  def updatedBy: String

  def createTime: Instant

  def updateTime: Instant

  /** A Human readable name for the entity. */
  def displayName: String

  /** Attributes for the entity. */
  def attributes: ItemAttribute

  /** Qualified name of the entity, read from its attributes. */
  def qualifiedName: String = attributes.qualifiedName
}

/**
 * As extractors these match the whole name, so parts containing hyphens or dots fail.
 */
object Entity {
  // <word>.<word>@<word>, with each part captured
  val HiveTableQNameRegex = """(\w+)\.(\w+)@(\w+)""".r
  // <word>:<word>@<word>, with each part captured
  val HbaseTableQNameRegex = """(\w+):(\w+)@(\w+)""".r
}

final case class HiveTable(
  guid: String,
  status: String,
  createdBy: String,
  updatedBy: String,
  createTime: Instant,
  updateTime: Instant,
  attributes: HiveTableAttribute,
  relationshipAttributes: HiveRelationshipAttributes
) extends Entity {
  override def displayName: String =
    // Without a name, the regex's middle group is shown; a qualified name that fails the
    // full-string match is shown whole.
    attributes.name.getOrElse {
      attributes.qualifiedName match {
        case HiveTableQNameRegex(_, name, _) => name
        case qname                           => qname
      }
    }
}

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

final case class HbaseTable(
  guid: String,
  status: String,
  createdBy: String,
  updatedBy: String,
  createTime: Instant,
  updateTime: Instant,
  attributes: HbaseTableAttribute,
  relationshipAttributes: HBaseRelationshipAttributes
) extends Entity {
  override def displayName: String =
    // Falls back to the second of HbaseTableQNameRegex's three groups when name is absent, else to
    // the unmatched qualified name itself.
    attributes.name.getOrElse {
      attributes.qualifiedName match {
        case HbaseTableQNameRegex(_, name, _) => name
        case qname                            => qname

      }
    }
}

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
