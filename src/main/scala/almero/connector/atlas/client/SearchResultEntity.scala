/*
 * Holds one entity of a search response, parsed by the formats in AtlasSearchResult.
 */
package almero.connector.atlas.client

final case class SearchResultEntity(guid:String, status: String, attributes: SearchResultAttributes)
