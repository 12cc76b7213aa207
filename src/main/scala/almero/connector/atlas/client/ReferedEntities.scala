/*
 * Models referenced entities as a sealed family sharing a guid, and reads them from JSON. Private
 * implicit formats let the macro-derived readers decode nested attribute fields. The public reader
 * reads typeName first and then applies the matching entity reader.
 */
package almero.connector.atlas.client

import play.api.libs.json.{JsPath, Json, Reads}
import java.time.Instant

sealed trait ReferedEntities {
  val guid: String
}

object ReferedEntities {
  implicit private val SerdeInfoAttributesFormat: Reads[SerdeInfoAttributes] =
    Json.reads[SerdeInfoAttributes]
  implicit private val SerdeInfoFormat: Reads[SerdeInfo] = Json.reads[SerdeInfo]
  implicit private val HiveStorageDescAttributesFormat: Reads[HiveStorageDescAttributes] =
    Json.reads[HiveStorageDescAttributes]

  implicit private val hiveColumnAttributeFormat: Reads[HiveColumnAttribute] =
    Json.reads[HiveColumnAttribute]

  /**
   * Not implicit, so only the typeName dispatch below applies these readers.
   */
  private val hiveColumnRead: Reads[HiveColumn] = Json.reads[HiveColumn]
  private val hiveStorageDescRead: Reads[HiveStorageDesc] = Json.reads[HiveStorageDesc]
  private val hbaseColumnFamilyRead: Reads[HBaseColumnFamilly] = Json.reads[HBaseColumnFamilly]

  // Dispatches on "typeName"; unknown types or unreadable entities yield None
  val referedEntitiesRead: Reads[Option[ReferedEntities]] =
    (json =>
      json.validate[String]((JsPath \ "typeName").read[String]).map {
        // A missing or non-string typeName gives a JsError, not Some or None. A matched type whose
        // body fails to parse becomes None through asOpt.
        case "hbase_column_family" => hbaseColumnFamilyRead.reads(json).asOpt
        case "hive_column"         => hiveColumnRead.reads(json).asOpt
        case "hive_storagedesc"    => hiveStorageDescRead.reads(json).asOpt
        case _                     => None
      })
}

/**
 * createTime and updateTime use play-json's Instant reads.
 */
final case class HiveColumn(
 override val guid: String,
 status: String,
 createdBy: String,
 updatedBy: String,
 createTime: Instant,
 updateTime: Instant,
 attributes: HiveColumnAttribute,
) extends ReferedEntities

final case class HiveStorageDesc(
  override val guid: String,
  attributes: HiveStorageDescAttributes
) extends ReferedEntities

/** --- Custom extractors response model --- */
final case class HBaseColumnFamilly(guid: String) extends ReferedEntities
