/*
 * Wraps optional serde attributes, so callers must handle None as well as a value.
 */
package almero.connector.atlas.client

final case class SerdeInfo(attributes: Option[SerdeInfoAttributes])
