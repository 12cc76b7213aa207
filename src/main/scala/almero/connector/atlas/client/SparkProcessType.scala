package almero.connector.atlas.client

case object SparkProcessType extends ProcessType(encoded = "spark_process", label = "Spark Process"){
  /**
   * Name goes through truncate, not the hadoopDbName parsing used for Hive processes.
   */
  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}
