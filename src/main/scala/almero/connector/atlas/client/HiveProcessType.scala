package almero.connector.atlas.client

case object HiveProcessType extends ProcessType(encoded = "hive_process", label = "Hive Query") {
  /**
   * Uses hadoopDbName like HiveTableType, whereas the Spark and Sqoop processes use truncate.
   */
  override def displayName(qualifiedName: String): String = NameParser.hadoopDbName(qualifiedName)
}
