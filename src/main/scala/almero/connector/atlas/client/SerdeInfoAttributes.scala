/*
 * Carries an optional serialization library name, so callers must handle None.
 */
package almero.connector.atlas.client

final case class SerdeInfoAttributes(serializationLib: Option[String])
