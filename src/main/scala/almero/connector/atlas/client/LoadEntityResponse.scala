/*
 * Decodes an Atlas entity-load JSON response into a LoadEntityResponse and its nested entity,
 * attribute and relationship classes using Play JSON macro Reads. Each Json.reads macro in the
 * companion uses the implicit cfg, so optional fields go through EmptyIsNull and subtypes are
 * named through the "typeName" field. Reads for ReferedEntities come from its own companion, while
 * the other classes each get one macro-derived Reads.
 */
package almero.connector.atlas.client

import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.json.Writes._

/**
 * Each referredEntities value is an Option, so a key whose entity is read as None stays in the map
 * with no value.
 */
final case class LoadEntityResponse(
    entity: Entity,
    referredEntities: Map[String, Option[ReferedEntities]]
)

object LoadEntityResponse {
  // Optional fields that are missing, null or an empty string are read as None
  object EmptyIsNull extends OptionHandlers {
    override def readHandler[T](
        jsPath: JsPath
    )(implicit r: Reads[T]): Reads[Option[T]] =
      // readNullable gives None for a missing or null path, and the filter then turns Some("")
      // into None; for example, "owner": "" becomes None, while a value that is not a string never
      // equals "" and passes through.
      Reads(json => jsPath.readNullable[T].reads(json).map(_.filter(_ != "")))

    override def writeHandler[T](
        jsPath: JsPath
    )(implicit writes: Writes[T]): OWrites[Option[T]] =
      // Writing keeps the standard behaviour, so None drops the field instead of writing null or
      // "".
      jsPath.writeNullable[T]
  }

  /**
   * These are the same seven Atlas type names that typeNaming produces below.
   */
  val supportedEntityTypes: Set[String] = Set(
    "hive_table",
    "hbase_table",
    "hive_process",
    "hdfs_path",
    "spark_process",
    "sqoop_process",
    "sqoop_dbdatastore"
  )
  // The "typeName" discriminator holds the Atlas type name of each entity class
  implicit val cfg: JsonConfiguration.Aux[Json.MacroOptions] = JsonConfiguration(
    optionHandlers = EmptyIsNull,
    discriminator = "typeName",
    typeNaming = JsonNaming {
      // Each case maps a fully qualified class name to the value expected in "typeName"; for
      // example, an object with "typeName": "sqoop_dbdatastore" corresponds to SqoopDbDatastore.
      case "almero.connector.atlas.client.SqoopDbDatastore" => "sqoop_dbdatastore"
      case "almero.connector.atlas.client.HiveTable" => "hive_table"
      case "almero.connector.atlas.client.SparkProcess" => "spark_process"
      case "almero.connector.atlas.client.HbaseTable" => "hbase_table"
      case "almero.connector.atlas.client.HiveProcess" => "hive_process"
      case "almero.connector.atlas.client.SqoopProcess" => "sqoop_process"
      case "almero.connector.atlas.client.HdfsPath" => "hdfs_path"
    }
  )

  /**
   * Reuses the hand-written Reads from the ReferedEntities companion, which the Map field of
   * LoadEntityResponse needs.
   */
  implicit val referedEntitiesFormat: Reads[Option[ReferedEntities]] =
    ReferedEntities.referedEntitiesRead
  implicit val hiveColumnRefFormat: Reads[HiveColumnRef] =
    Json.reads[HiveColumnRef]

  implicit val entityRefFormat: Reads[EntityRef] = Json.reads[EntityRef]
  implicit val relationShipFormat: Reads[RelationShip] = Json.reads[RelationShip]
  implicit val hiveTableAttributeFormat: Reads[HiveTableAttribute] =
    Json.reads[HiveTableAttribute]

  implicit val hdfsPathAttributeFormat: Reads[HdfsPathAttribute] =
    Json.reads[HdfsPathAttribute]

  implicit val hbaseTableAttributeFormat: Reads[HbaseTableAttribute] =
    Json.reads[HbaseTableAttribute]

  implicit val processRelationshipAttributesFormat
      : Reads[ProcessRelationshipAttributes] = Json.reads[ProcessRelationshipAttributes]

  implicit val hbaseRelationshipAttributesFormat
      : Reads[HBaseRelationshipAttributes] =
    Json.reads[HBaseRelationshipAttributes]

  implicit val hiveProcessAttributeFormat: Reads[HiveProcessAttribute] =
    Json.reads[HiveProcessAttribute]
  implicit val sparkProcessAttributeFormat: Reads[SparkProcessAttribute] =
    Json.reads[SparkProcessAttribute]
  implicit val hiveProcessFormat: Reads[HiveProcess] = Json.reads[HiveProcess]
  implicit val sparkProcessFormat: Reads[SparkProcess] = Json.reads[SparkProcess]
  implicit val entityFormat: Reads[Entity] = Json.reads[Entity]
  implicit val hiveDatabaseFormat: Reads[HiveDatabase] = Json.reads[HiveDatabase]
  implicit val hdfsPathRelationshipAttributesFormat
      : Reads[HdfsPathRelationshipAttributes] =
    Json.reads[HdfsPathRelationshipAttributes]

  implicit val hiveRelationshipAttributesFormat
      : Reads[HiveRelationshipAttributes] =
    Json.reads[HiveRelationshipAttributes]

  implicit val hiveTableFormat: Reads[HiveTable] = Json.reads[HiveTable]
  implicit val hbaseTableFormat: Reads[HbaseTable] = Json.reads[HbaseTable]
  implicit val hdfsPathFormat: Reads[HdfsPath] = Json.reads[HdfsPath]
  /**
   * The macro reads the two fields with entityFormat and referedEntitiesFormat, which must be in
   * implicit scope here.
   */
  implicit val loadEntityQueryResponseFormat: Reads[LoadEntityResponse] =
    Json.reads[LoadEntityResponse]

  implicit val sqoopProcessAttributeFormat: Reads[SqoopProcessAttribute] =
    Json.reads[SqoopProcessAttribute]
  implicit val sqoopProcessFormat: Reads[SqoopProcess] =
    Json.reads[SqoopProcess]

  implicit val sqoopDbDatastoreRelationshipAttributesFormat
      : Reads[SqoopDbDatastoreRelationshipAttributes] =
    Json.reads[SqoopDbDatastoreRelationshipAttributes]

  implicit val sqoopDbDatastoreAttributeFormat: Reads[SqoopDbDatastoreAttribute] =
    Json.reads[SqoopDbDatastoreAttribute]
  implicit val sqoopDbDatastoreFormat: Reads[SqoopDbDatastore] =
    Json.reads[SqoopDbDatastore]

}
