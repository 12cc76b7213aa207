// Stand-in for the host SDK's file-system connector: inventory through a client, format from the first bytes.
package almero.connector.filesystem

import almero.connector.config.ConfigPropertyKey
import almero.connector.filesystem.filter.FileSystemFilter
import almero.connector.libs.scala.Extensions.*
import almero.connector.property.StandardTechnicalMetadata
import almero.connector.source.*
import almero.connector.spi.DatasetCollect

import java.nio.charset.StandardCharsets.ISO_8859_1
import java.util.UUID
import scala.util.{Try, Using}

/** A path relative to the file system's root, without a leading slash; the root is empty. */
final case class FilePath(value: String) {
  def segments: Seq[String] = value.split('/').toSeq.filter(_.nonEmpty)
}
object FilePath {
  val root: FilePath = FilePath("")
}

final case class FileSystemKind(name: String)

object FileSystemCommonConfiguration {
  val inventoryRoot: StringSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty.string(
    UUID.fromString("6a0f3c52-91d4-4b7e-8f2a-3d5e7b9c1e04"),
    ConfigPropertyKey("inventory.root"),
    "Inventory Root"
  )
  /** The other common settings of file-system connectors: none is needed here. */
  val properties: Seq[SourceConnectionConfigurationProperty[?]] = Vector.empty
}

final case class FileSystemInventoryConfig(name: String, roots: Seq[FilePath])
object FileSystemInventoryConfig {
  def from(name: String, connection: PropertyValues, roots: Seq[FilePath]): Try[FileSystemInventoryConfig] =
    Try(FileSystemInventoryConfig(name, roots))
}

/** Random-access reads of one file. */
abstract class ArrayFileSystemFileReader extends AutoCloseable {
  /** Reads up to `length` bytes at `position`; -1 at the end of the file. */
  def readAt(position: Long, buffer: Array[Byte], offset: Int, length: Int): Int
  def readFullyAt(position: Long, buffer: Array[Byte], offset: Int, length: Int): Unit

  /** The bytes at `position`, fewer than `length` when the file ends first. */
  def readBytes(position: Long, length: Int): Array[Byte] = {
    val buffer = new Array[Byte](length)
    var read   = 0
    var last   = 0
    while (read < length && last >= 0) {
      last = readAt(position + read, buffer, read, length - read)
      if (last > 0) read += last
    }
    buffer.take(read)
  }
}

/** What a file-system connector needs of its file system. */
trait FileSystemClient extends AutoCloseable {
  /** The files under `path`, at any depth. */
  def listFiles(path: FilePath): Try[Seq[FilePath]]
  def openFile(path: FilePath): Try[ArrayFileSystemFileReader]
}

final case class FileSystemConnector(
    kind: FileSystemKind,
    name: String,
    inventoryConfig: FileSystemInventoryConfig,
    filter: FileSystemFilter,
    client: FileSystemClient
) extends DatasetCollect {

  override def inventory(): Try[Iterator[SourcePath]] =
    inventoryConfig.roots
      .map(client.listFiles)
      .sequence
      .flatMap(_.flatten.filter(filter.accepts).map(file => SourcePath(ZeePath.from(file.segments))).sequence)
      .map(_.iterator)

  override def extractItems(path: ZeePath): Try[Iterable[SourceItem]] = {
    val file = FilePath(path.parts.map(_.value).mkString("/"))
    for {
      reader <- client.openFile(file)
      head   <- Using(reader)(_.readBytes(0, 4))
    } yield Vector(
      SourceDataset(
        SourceItemName(path.parts.last.value),
        path,
        Seq.empty,
        PropertyValues.from(
          Map(
            StandardTechnicalMetadata.filePath -> SourcePropertyValue("/" + file.value),
            StandardTechnicalMetadata.format   -> SourcePropertyValue(FileSystemConnector.format(file, head))
          )
        ),
        Seq.empty,
        Seq.empty,
        Seq.empty
      )
    )
  }

  override def close(): Unit = client.close()
}

object FileSystemConnector {
  /** Parquet, ORC and Avro by their magic bytes, else the upper-cased extension, else Unknown. */
  def format(file: FilePath, head: Array[Byte]): String = new String(head, ISO_8859_1) match {
    case "PAR1"                    => "Parquet"
    case h if h.startsWith("ORC")  => "ORC"
    case "Obj\u0001"               => "Avro"
    case _ =>
      val name = file.segments.lastOption.getOrElse("")
      if (name.contains('.')) name.substring(name.lastIndexOf('.') + 1).toUpperCase else "Unknown"
  }
}
