/*
 * Immutable value pairing a database guid with its display text.
 */
package almero.connector.atlas.client

final case class HiveDatabase(guid: String, displayText: String)
