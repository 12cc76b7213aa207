// Stand-in for the host SDK's Java helpers on paths.
package almero.connector.commons.zeepath

import almero.connector.source.{SourcePath, ZeePath}

import java.util.{List => JList}
import scala.jdk.CollectionConverters.*

object ZeePaths {
  def segments(path: ZeePath): JList[String] = path.parts.map(_.value).asJava

  def zeePath(segments: JList[String]): ZeePath =
    ZeePath.from(segments.asScala.toSeq).fold(e => throw new InvalidZeePathException(e.getMessage), identity)

  def sourcePath(path: ZeePath): SourcePath = SourcePath(path, None)
}
