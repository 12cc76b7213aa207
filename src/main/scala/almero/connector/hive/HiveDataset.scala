/*
 * Turns a two-part source path into a Hive database and table pair, failing for any other path
 * shape.
 */
package almero.connector.hive

import almero.connector.InvalidPathException
import almero.connector.source.ZeePath

import scala.util.Failure
import scala.util.Success
import scala.util.Try

case class HiveDataset(databaseName: String, tableName: String)

object HiveDataset {

  def parse(path: ZeePath): Try[HiveDataset] = {
    path match {
      // Only paths the ZeePath extractor splits into two parts match here, and any other path
      // becomes an InvalidPathException.
      case ZeePath(databaseName, tableName) => Success(HiveDataset(databaseName, tableName))
      case _                                => Failure(new InvalidPathException(path, "path pattern must be 'database/dataset'"))
    }
  }
}
