/*
 * Runtime exception that carries its message plus an optional entity type name.
 */
package almero.connector.atlas.client

case class JsonParsingException(entityTypeName: Option[String], message: String) extends RuntimeException(message)
