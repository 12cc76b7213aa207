package almero.connector.atlas.client

/**
 * Holds only guid and attributes, with guid overriding ReferedEntities.
 */
final case class HiveStorageDesc(
  override val guid: String,
  attributes: HiveStorageDescAttributes
) extends ReferedEntities
