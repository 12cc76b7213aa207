/*
 * Pairs an entity type with a guid and qualified name, and passes them to that type to derive the
 * path and display name.
 */
package almero.connector.atlas.client

import almero.connector.source.ZeePath

import scala.util.Try

final case class EntitySummary(entityType: EntityType, guid: String, qualifiedName: String) {
  def toZeePath: Try[ZeePath] =
    entityType.toZeePath(guid, qualifiedName)

  def displayName: String =
    entityType.displayName(qualifiedName)
}
