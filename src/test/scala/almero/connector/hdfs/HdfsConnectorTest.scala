/*
 * Runs the HDFS connector against a MiniHdfs cluster seeded from the sample folder; confDir,
 * handed to MiniHdfs.start, is then given to every connector as its Hadoop configuration
 * directory. Tests cover the inventory root, the filter file, format detection, closing, and
 * failures on folders, missing roots and an unreachable file system.
 */
package almero.connector.hdfs

import almero.connector.TestSupport.*
import almero.connector.filesystem.FileSystemCommonConfiguration.inventoryRoot
import almero.connector.filter.FilterConfiguration
import almero.connector.source.*
import almero.stubs.hdfs.MiniHdfs
import org.apache.hadoop.fs.Path
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{AfterAll, Test, TestInstance}

import java.nio.file.{Files, Paths}

@TestInstance(Lifecycle.PER_CLASS)
class HdfsConnectorTest {
  private val confDir = Files.createTempDirectory("hdfs-conf")
  private val cluster = MiniHdfs.start(Paths.get("stubs/samples/hdfs"), confDir, Files.createTempDirectory("minihdfs"))
  // An empty folder, so the inventory of an existing but empty root can be told from a missing
  // one.
  cluster.getFileSystem.mkdirs(new Path("/empty"))
  private val factory = new HdfsConnectorFactory

  @AfterAll def stop(): Unit = cluster.shutdown()

  private def connector(values: (SourceProperty[?], Any)*) =
    factory.newConnector(settings((HdfsConnectorFactory.HadoopConfigurationDirectory -> confDir.toString) +: values*), "hdfs").get

  @Test def listsTheFilteredFilesThenExtractsPathAndFormat(): Unit = {
    val hdfs = connector(inventoryRoot -> "/data", FilterConfiguration.filterConf -> "stubs/samples/hdfs.filter")
    // Sorted, so the check does not depend on listing order; the filter drops upload.csv.tmp,
    // which the unfiltered listing below keeps.
    assertEquals(Seq("/data/curated/sales.parquet", "/data/raw/2024/events.json", "/data/raw/2024/sales-2024-01.csv", "/data/raw/sales.csv"),
      inventory(hdfs).sorted)
    val parquet = hdfs.extractItems(ZeePath.from("/data/curated/sales.parquet").get).get.toSeq
    assertEquals(Seq("sales.parquet"), parquet.map(_.name.value))
    assertEquals(Map("File Path" -> "/data/curated/sales.parquet", "Format" -> "Parquet"), metadata(parquet.head))
    assertEquals(Some("CSV"), metadata(hdfs.extractItems(ZeePath.from("/data/raw/sales.csv").get).get.head).get("Format"))
    // Closing calls fsUtils.close, after which the inventory fails.
    hdfs.close()
    assertTrue(hdfs.inventory().isFailure)
  }

  @Test def walksFromTheInventoryRoot(): Unit = {
    assertEquals(Seq("/data/raw/2024/events.json", "/data/raw/2024/sales-2024-01.csv", "/data/raw/sales.csv", "/data/raw/upload.csv.tmp"),
      inventory(connector(inventoryRoot -> "/data/raw")).sorted)
    assertEquals(Seq.empty, inventory(connector(inventoryRoot -> "/empty")))
    // A missing root fails, where the empty one above gives an empty list.
    assertTrue(connector(inventoryRoot -> "/nowhere").inventory().isFailure)
    // Without a root the listing reaches /tmp too; the filter file removes it.
    assertTrue(inventory(connector()).contains("/tmp/scratch.txt"))
    assertFalse(inventory(connector(FilterConfiguration.filterConf -> "stubs/samples/hdfs.filter")).exists(_.startsWith("/tmp")))
  }

  @Test def failsOnFoldersAndOnAFileSystemThatIsNotThere(): Unit = {
    assertTrue(connector().extractItems(ZeePath.from("/data/raw").get).isFailure)
    val nowhere = Files.createTempDirectory("hdfs-conf")
    // Points fs.defaultFS at port 1 with no connection retries, so the inventory fails without a
    // retry loop.
    Files.writeString(nowhere.resolve("core-site.xml"),
      "<configuration><property><name>fs.defaultFS</name><value>hdfs://localhost:1</value></property>" +
        "<property><name>ipc.client.connect.max.retries</name><value>0</value></property></configuration>")
    // The factory still succeeds; the unreachable server shows only when listing.
    val unreachable = factory.newConnector(settings(HdfsConnectorFactory.HadoopConfigurationDirectory -> nowhere.toString), "hdfs").get
    assertTrue(unreachable.inventory().isFailure)
  }
}
