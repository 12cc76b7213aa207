package almero.connector.atlas.client

import almero.connector.atlas.client.IdentificationScheme.QualifiedName

/**
 * Same settings as HiveTableType; only the encoded type and label differ.
 */
case object HbaseTableType extends DatasetType("hbase_table","HBase") {
  override def isInInventory: Boolean = true

  override def identificationScheme: IdentificationScheme = QualifiedName

  override def displayName(qualifiedName: String): String = NameParser.hadoopDbName(qualifiedName)
}
