package almero.connector.atlas.client

/** --- Custom extractors response model --- */
final case class HBaseColumnFamilly(guid: String) extends ReferedEntities
