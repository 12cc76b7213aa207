// Starts a real HDFS for the HDFS connector (Hadoop's MiniDFSCluster) on this machine, copies sample files
// into it and writes the core-site.xml that names it into the folder the connector's settings point at.
package almero.stubs.hdfs

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.MiniDFSCluster

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths, Path => JPath}

object MiniHdfs {
  /** A one-datanode cluster whose root holds a copy of the folders in `samples`; `confDir` gets its core-site.xml. */
  def start(samples: JPath, confDir: JPath, baseDir: JPath): MiniDFSCluster = {
    val conf = new Configuration()
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, baseDir.toAbsolutePath.toString)
    val cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build()
    val fs      = cluster.getFileSystem
    Files.list(samples).forEach(dir => fs.copyFromLocalFile(false, true, new Path(dir.toUri), new Path("/" + dir.getFileName)))
    Files.createDirectories(confDir)
    Files.write(confDir.resolve("core-site.xml"),
      s"""<configuration><property><name>fs.defaultFS</name><value>${fs.getUri}</value></property></configuration>
         |""".stripMargin.getBytes(UTF_8))
    cluster
  }

  /** Usage: MiniHdfs <samples-dir> <conf-dir> <base-dir> */
  def main(args: Array[String]): Unit = {
    val cluster = start(Paths.get(args(0)), Paths.get(args(1)), Paths.get(args(2)))
    println(s"HDFS running at ${cluster.getFileSystem.getUri}; ${args(1)}/core-site.xml names it")
    Runtime.getRuntime.addShutdownHook(new Thread(() => cluster.shutdown()))
  }
}
