package almero.connector.hdfs

import org.apache.hadoop.fs.Path
import almero.connector.filesystem.{ArrayFileSystemFileReader, FilePath, FileSystemClient}

import scala.collection.mutable.ArrayBuffer
import scala.util.Try

/**
 * Lists and opens HDFS files through fsUtils, so each use renews the login first. A FilePath is
 * relative to the root, so "data/raw" is read as "/data/raw".
 */
class HdfsFileSystemClient(fsUtils: FileSystemUtils) extends FileSystemClient {

  override def listFiles(path: FilePath): Try[Seq[FilePath]] = Try {
    fsUtils.inHdfs { fs =>
      val files    = ArrayBuffer.empty[FilePath]
      val iterator = fs.listFiles(new Path("/" + path.value), true)
      while (iterator.hasNext) files += FilePath(iterator.next().getPath.toUri.getPath.stripPrefix("/"))
      files.toVector
    }
  }

  override def openFile(path: FilePath): Try[ArrayFileSystemFileReader] =
    Try(fsUtils.inHdfs(fs => new HadoopFileSystemFileReader(fs.open(new Path("/" + path.value)))))

  override def close(): Unit = fsUtils.close()
}
