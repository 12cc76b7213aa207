// Stand-in for the host SDK's file-system path filter.
package almero.connector.filesystem.filter

import almero.connector.config.FileConfiguration
import almero.connector.filesystem.FilePath
import almero.connector.filter.*
import almero.connector.source.PropertyValues

import scala.util.{Success, Try}

/** Passes the files whose absolute path (`/a/b.csv`) the filter matches under `key`. */
final case class FileSystemFilter(key: FilterKey, filter: Filter) {
  def accepts(path: FilePath): Boolean = filter.matches(FilterItem(key -> FilterValue.text("/" + path.value)))
}

object FileSystemFilter {
  /** Reads the filter file that the connection names; without one, `default` or every file. */
  def fromConfig(connection: PropertyValues, key: FilterKey, default: Option[Filter]): Try[FileSystemFilter] =
    connection(FilterConfiguration.filterConf)
      .map(path => FileConfiguration.readString(path).flatMap(FilterParser(key).parse))
      .getOrElse(Success(default.getOrElse(Filter.Always)))
      .map(FileSystemFilter(key, _))
}
