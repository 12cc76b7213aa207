package almero.connector.atlas.client

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import almero.connector.atlas.UnsupportedEntity
import almero.connector.libs.scala.Extensions.OptionExtension
import almero.connector.source.ZeePath
import almero.connector.util.Hash

import scala.util.{Failure, Success, Try}
import almero.connector.atlas.client.IdentificationScheme.QualifiedName
import almero.connector.atlas.client.IdentificationScheme.Guid

/** All the supported Atlas Models (corresponding to an Entity Type in Atlas).
  */
sealed abstract class EntityType(val encoded: String, val label: String) {

  /** Returns `true` if entities of this type should be imported in the Data Inventory, `false` if they should not be
    * imported.
    */
  def isInInventory: Boolean

  /** The way the entities of this type should be identified to create their ZeePath. */
  def identificationScheme: IdentificationScheme

  def displayName(qualifiedName: String): String

  /**
    * Returns a ZeePath for an entity of this type.
    *
    * @param guid the entity's GUID
    */
  def pathFromGuid(guid: String): Try[ZeePath] =
    // This fails for any type whose scheme is not Guid.
    toZeePath(Some(guid), None, None)

  /**
    * Returns a ZeePath for an entity of this type.
    *
    * @param qName the entity's qualifiedName
    */
  def pathFromQualifiedName(qName: String): Try[ZeePath] =
    toZeePath(None, Some(qName), None)

  /**
    * Returns a ZeePath for an entity of this type.
    *
    * @param outputs the list of outputs
    */
  def pathFromOutputs(outputs: Seq[ZeePath]): Try[ZeePath] =
    toZeePath(None, None, Some(outputs))

  /**
    * Returns a ZeePath for an entity of this type.
    *
    * @param guid the entity's GUID
    * @param qualifiedName the entity's qualifiedName
    */
  def toZeePath(guid: String, qualifiedName: String): Try[ZeePath] =
    toZeePath(Some(guid), Some(qualifiedName), None)

  /**
   * Reads only the argument that identificationScheme needs and ignores the rest. If that argument
   * is None, the result is a Failure naming this type.
   */
  def toZeePath(guid: Option[String], qualifiedName: Option[String], outputs: Option[Seq[ZeePath]]): Try[ZeePath] = {
    val bestId = identificationScheme match {
      case IdentificationScheme.Guid => guid.toTry(s"Missing expected guid value to create ZeePath for entity of type $this")
      // URL-encoding stops a qualifiedName containing "/" from adding extra path segments.
      case IdentificationScheme.QualifiedName =>
        qualifiedName
          .toTry(s"Missing expected qualifiedName value to create ZeePath for entity of type $this")
          .map(qn => URLEncoder.encode(qn, StandardCharsets.UTF_8.name()))
      // Sorting the output paths before hashing means the same outputs in any order give the same
      // path.
      case IdentificationScheme.OutputsHash =>
        outputs.toTry(s"Missing expected outputs to create ZeePath for entity of type $this")
          .map(outs => Hash.sha256(outs.map(_.value).sorted.mkString(":")))
    }

    // The path is "/<encoded>/<id>". A failure from ZeePath.from is passed on unchanged.
    bestId.flatMap(id => ZeePath.from(s"/$encoded/$id"))
  }

}

/**
  * Represent an Atlas Entity (typeName) we want to read in Almero Catalog.
  */
sealed abstract class DatasetType(encoded: String, label: String) extends EntityType(encoded, label)

/**
 * Processes are kept out of the inventory and identified by the hash of their outputs.
 */
sealed abstract class ProcessType(encoded: String, label: String) extends EntityType(encoded, label) {
  override def isInInventory: Boolean = false

  override def identificationScheme: IdentificationScheme = IdentificationScheme.OutputsHash
}

object EntityType {
  val values: Seq[EntityType] = Vector(HiveTableType, HbaseTableType, HdfsPathType, SqoopDbDatastoreType, HiveProcessType, SparkProcessType, SqoopProcessType)

  /**
   * This list is kept by hand and is not derived from isInInventory.
   */
  val inventoryValues: Seq[DatasetType] = Vector(HiveTableType, HdfsPathType, HbaseTableType)

  /**
   * If two types shared an encoded value, the last one in values would win.
   */
  private val byEncoded = values.map(v => v.encoded -> v).toMap

  /**
   * An unknown value gives a Failure of UnsupportedEntity rather than throwing.
   */
  def from(encoded: String): Try[EntityType] =
    byEncoded
      .get(encoded)
      .map(Success(_))
      .getOrElse(Failure(new UnsupportedEntity(s"Invalid EntityType value: $encoded")))
}

/**
 * Same settings as HiveTableType; only the encoded type and label differ.
 */
case object HbaseTableType extends DatasetType("hbase_table","HBase") {
  override def isInInventory: Boolean = true

  override def identificationScheme: IdentificationScheme = QualifiedName

  override def displayName(qualifiedName: String): String = NameParser.hadoopDbName(qualifiedName)
}

case object HdfsPathType extends DatasetType("hdfs_path","Hdfs") {
  override def isInInventory: Boolean = true

  override def identificationScheme: IdentificationScheme = QualifiedName

  /**
   * Unlike the Hive and HBase tables, the name goes through truncate, not hadoopDbName.
   */
  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}

case object HiveProcessType extends ProcessType(encoded = "hive_process", label = "Hive Query") {
  /**
   * Uses hadoopDbName like HiveTableType, whereas the Spark and Sqoop processes use truncate.
   */
  override def displayName(qualifiedName: String): String = NameParser.hadoopDbName(qualifiedName)
}

/**
 * Listed in inventory and identified by qualified name; hadoopDbName builds the display name.
 */
case object HiveTableType extends DatasetType("hive_table","Hive"){
  override def isInInventory: Boolean = true

  override def identificationScheme: IdentificationScheme = QualifiedName

  override def displayName(qualifiedName: String): String = NameParser.hadoopDbName(qualifiedName)
}

case object SparkProcessType extends ProcessType(encoded = "spark_process", label = "Spark Process"){
  /**
   * Name goes through truncate, not the hadoopDbName parsing used for Hive processes.
   */
  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}

case object SqoopDbDatastoreType extends DatasetType("sqoop_dbdatastore","Sqoop DB Datastore") {
  /**
   * Kept out of inventory and identified by Guid rather than qualified name.
   */
  override def isInInventory: Boolean = false

  override def identificationScheme: IdentificationScheme = Guid

  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}

case object SqoopProcessType extends ProcessType(encoded = "sqoop_process", label = "Sqoop Process") {
  /**
   * Uses truncate, matching SparkProcessType and the Sqoop datastore type.
   */
  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}
