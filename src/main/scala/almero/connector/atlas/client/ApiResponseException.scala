/*
 * Unchecked exception that carries only a message string, with no cause attached.
 */
package almero.connector.atlas.client

case class ApiResponseException(message: String) extends RuntimeException(message)
