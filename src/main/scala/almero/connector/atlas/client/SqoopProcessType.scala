package almero.connector.atlas.client

case object SqoopProcessType extends ProcessType(encoded = "sqoop_process", label = "Sqoop Process") {
  /**
   * Uses truncate, matching SparkProcessType and the Sqoop datastore type.
   */
  override def displayName(qualifiedName: String): String = NameParser.truncate(qualifiedName)
}
