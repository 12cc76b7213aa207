/*
 * A RuntimeException that carries only a message string and no cause.
 */
package almero.connector.atlas

case class UnsupportedEntity(message: String) extends RuntimeException(message)
