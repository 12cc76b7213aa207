package almero.connector.atlas.client

case class RelationShip(
    guid: String,
    typeName: String,
    entityStatus: String,
    displayText: String,
    relationshipStatus: String
) {
  // HDFS paths are shown by their last path segment
  val displayName: String = {
    typeName match {
      case "hdfs_path" =>
        // For example, "/data/raw/file.csv" gives "file.csv"; split drops trailing empty pieces,
        // so a trailing slash is ignored.
        displayText.split('/').last
      case _ => displayText
    }
  }
}
