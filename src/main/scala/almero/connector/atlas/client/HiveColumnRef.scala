/*
 * Refers to a Hive column only by its guid string, with no other column details.
 */
package almero.connector.atlas.client

final case class HiveColumnRef(guid: String)
