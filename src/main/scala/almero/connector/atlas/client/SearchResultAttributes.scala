/*
 * Wraps one search result attribute, the qualifiedName string, as an immutable value.
 */
package almero.connector.atlas.client

final case class SearchResultAttributes(qualifiedName: String)
