/*
 * Wraps one qualified-name string in an immutable value compared by content.
 */
package almero.connector.atlas.client

final case class EntityHeaderAttribute(qualifiedName: String)
