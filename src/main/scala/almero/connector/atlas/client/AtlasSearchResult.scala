/*
 * Play JSON model of a search response, with macro-built formats for the result, its entities and
 * their attributes.
 */
package almero.connector.atlas.client

import play.api.libs.json.{Json, OFormat}

/**
 * An absent or null entities field reads as None instead of failing the parse.
 */
final case class AtlasSearchResult(entities: Option[Seq[SearchResultEntity]])

object AtlasSearchResult {
  implicit val searchResultAttributesFormat: OFormat[SearchResultAttributes] = Json.format[SearchResultAttributes]
  implicit val searchResultEntityFormat: OFormat[SearchResultEntity] = Json.format[SearchResultEntity]
  implicit  val atlasSearchResultFormat: OFormat[AtlasSearchResult] = Json.format[AtlasSearchResult]
}
