/*
 * Declares fixed technical metadata property descriptors, each pairing a property id built from a
 * constant UUID with a label. Qualified Name, GUID and Datasource type use requiredString, and the
 * other seven use string. As plain vals on one object, they are built once and shared by every
 * caller.
 */
package almero.connector.atlas

import almero.connector.source.{SourcePropertyId, SourceTechnicalMetadata}

import java.util.UUID

object AtlasTechnicalMetadata {
  /**
   * The UUID literal is the only input to propertyIdFromUUID, so the label can be renamed without
   * touching it.
   */
  val qualifiedNameTm = SourceTechnicalMetadata.requiredString(SourcePropertyId.propertyIdFromUUID(UUID.fromString("2ece51de-dad4-4ce7-91b1-f72c1ea9220e")), "Qualified Name")
  val guidTm = SourceTechnicalMetadata.requiredString(SourcePropertyId.propertyIdFromUUID(UUID.fromString("464eb330-c07e-41de-aad7-ddce2ad07172")), "GUID")
  val datasourceTypeTm = SourceTechnicalMetadata.requiredString(SourcePropertyId.propertyIdFromUUID(UUID.fromString("9faa693a-3d60-493f-a817-a8b177984caf")), "Datasource type")
  val operationTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("edef5db6-7676-48bd-aeee-5203651411aa")), "Operation")
  val sourceTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("c28acf23-04c2-4cc9-869c-bbe0723b290a")), "Source")
  val storeUriTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("f996a6a9-0060-41c6-be81-a33dfc88b539")), "Store URI")
  val dbStoreTypeTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("035b4369-9968-4dc8-b407-0174c32d1fb9")), "Store Type")
  val locationTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("f00d5109-a476-473b-94ad-d8ed905acba4")), "Location")
  val serdeClassTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("044b0caf-3f91-484f-94fb-8ed9d04af855")), "Serde Class")
  val displayNameTm = SourceTechnicalMetadata.string(SourcePropertyId.propertyIdFromUUID(UUID.fromString("9bfba3f7-d2d5-43c9-b017-e16464c4675f")), "Display Name")
}
