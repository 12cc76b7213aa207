/*
 * Decodes JSON objects with typeName, guid and nested attributes fields into case classes using
 * Play JSON macros.
 */
package almero.connector.atlas.client

import play.api.libs.json.{Json, Reads}

final case class AtlasEntityHeader(typeName: String, guid: String, attributes: EntityHeaderAttribute)
object AtlasEntityHeader {
  /**
   * Defined before the outer reader, because that reader uses it to decode the attributes field.
   */
  implicit val entityHeaderAttributeReads: Reads[EntityHeaderAttribute] =
    Json.reads[EntityHeaderAttribute]
  implicit val atlasEntityHeaderReads: Reads[AtlasEntityHeader] =
    Json.reads[AtlasEntityHeader]
}
