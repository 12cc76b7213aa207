package almero.connector.atlas.client

import almero.connector.atlas.client.IdentificationScheme.QualifiedName

case object HdfsPathType extends DatasetType("hdfs_path","Hdfs") {
  override def isInInventory: Boolean = true

  override def identificationScheme: IdentificationScheme = QualifiedName

  /**
   * Unlike the Hive and HBase tables, the name goes through truncate, not hadoopDbName.
   */
  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}
