/*
 * Immutable storage attributes in which both location and serde info may be absent.
 */
package almero.connector.atlas.client

final case class HiveStorageDescAttributes(
    location: Option[String],
    serdeInfo: Option[SerdeInfo]
)
