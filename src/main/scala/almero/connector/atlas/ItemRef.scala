package almero.connector.atlas

import almero.connector.atlas.client.{EntityRef, RelationShip}

// Represent a ref to an entity with its AtlasTypeName.
final case class ItemRef(guid: String, typeName: String)

object ItemRef {
  /**
   * Both overloads keep only guid and typeName from their source.
   */
  def of(relationShip: RelationShip): ItemRef = ItemRef(relationShip.guid, relationShip.typeName)
  def of(entityRef: EntityRef): ItemRef = ItemRef(entityRef.guid, entityRef.typeName)
}
