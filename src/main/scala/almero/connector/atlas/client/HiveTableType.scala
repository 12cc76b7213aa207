package almero.connector.atlas.client

import almero.connector.atlas.client.IdentificationScheme.QualifiedName

/**
 * Listed in inventory and identified by qualified name; hadoopDbName builds the display name.
 */
case object HiveTableType extends DatasetType("hive_table","Hive"){
  override def isInInventory: Boolean = true

  override def identificationScheme: IdentificationScheme = QualifiedName

  override def displayName(qualifiedName: String): String = NameParser.hadoopDbName(qualifiedName)
}
