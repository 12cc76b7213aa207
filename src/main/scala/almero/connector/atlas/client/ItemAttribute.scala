/*
 * Common contract for attribute types exposing a qualified name string.
 */
package almero.connector.atlas.client

trait ItemAttribute {
  def qualifiedName: String
}
