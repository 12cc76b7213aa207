package almero.connector.atlas.client

import almero.connector.atlas.client.IdentificationScheme.Guid

case object SqoopDbDatastoreType extends DatasetType("sqoop_dbdatastore","Sqoop DB Datastore") {
  /**
   * Kept out of inventory and identified by Guid rather than qualified name.
   */
  override def isInInventory: Boolean = false

  override def identificationScheme: IdentificationScheme = Guid

  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}
