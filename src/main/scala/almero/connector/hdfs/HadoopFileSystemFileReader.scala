/*
 * Adapts an FSDataInputStream to ArrayFileSystemFileReader using positional reads that take an
 * explicit position rather than the stream's current offset.
 */
package almero.connector.hdfs

import org.apache.hadoop.fs.FSDataInputStream
import almero.connector.filesystem.ArrayFileSystemFileReader

class HadoopFileSystemFileReader(input: FSDataInputStream) extends ArrayFileSystemFileReader {
  override def readAt(position: Long, buffer: Array[Byte], offset: Int, length: Int): Int =
    input.read(position, buffer, offset, length)

  /**
   * Unlike readAt, which may return fewer bytes than asked, this reads exactly length bytes or
   * throws.
   */
  override def readFullyAt(position: Long, buffer: Array[Byte], offset: Int, length: Int): Unit =
    input.readFully(position, buffer, offset, length)

  override def close(): Unit = input.close()
}
