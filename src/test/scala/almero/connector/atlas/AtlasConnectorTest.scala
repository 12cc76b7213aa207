/*
 * Checks the Atlas connector against a local Atlas server that serves the sample entity file and
 * accepts the admin login. Every connector comes from the factory with a fresh connection code and
 * a page size of 2, below the seven expected paths, so the listing covers paging. Tests cover
 * inventory, extraction of tables with their processes and lineage paths, the on-disk inventory
 * cache, minimal extended info, type filters and the settings the factory refuses.
 */
package almero.connector.atlas

import almero.connector.TestSupport.*
import almero.connector.atlas.AtlasConfiguration.*
import almero.connector.atlas.cache.{InventoryCache, InventoryCacheOptions}
import almero.connector.hadoop.HadoopPlugin
import almero.connector.source.*
import almero.connector.spi.DatastorageConnector
import almero.stubs.atlas.AtlasServerStandIn
import org.junit.jupiter.api.Assertions.*
import org.pf4j.{DefaultPluginDescriptor, JarPluginManager, PluginWrapper}
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{AfterAll, Test, TestInstance}

import java.nio.file.{Files, Paths}
import java.time.Duration
import java.util.UUID
import scala.jdk.CollectionConverters.*

@TestInstance(Lifecycle.PER_CLASS)
class AtlasConnectorTest {
  private val server  = new AtlasServerStandIn(Paths.get("stubs/samples/atlas-entities.json"), 0, "admin", "admin")
  private val factory = new AtlasConnectorFactory
  /**
   * The three settings every connector needs; the settings test drops each in turn.
   */
  private val access  = Seq(hostnameConf -> s"http://localhost:${server.localPort}/", usernameConf -> "admin", passwordConf -> "admin")
  private val ordersPath = "/hive_table/sales.orders%40primary"
  /**
   * Expected inventory in server order, compared as a sequence; entries 1 and 5, the raw orders
   * table and the HDFS path, are extracted later.
   */
  private val inventoryPaths = Seq(ordersPath, "/hive_table/sales.raw_orders%40primary", "/hive_table/sales.customers%40primary",
    "/hive_table/sales.products%40primary", "/hive_table/sales.regions%40primary",
    "/hdfs_path/hdfs%3A%2F%2Flocalhost%3A8020%2Fdata%2Forders_export%40primary", "/hbase_table/default%3Aevents%40primary")

  @AfterAll def stop(): Unit = server.stop()

  /** Each connector has its own connection code, so none shares a request pool or a cache with another. */
  private def connector(values: (SourceProperty[?], Any)*): DatastorageConnector =
    // The code and page size go first, so a caller passing either again wins: settings builds its
    // map with toMap, which keeps the last pair.
    factory.newConnector(settings((connectionCodeConf -> UUID.randomUUID().toString) +: (pageSizeConf -> 2) +: values*), "atlas").get

  /**
   * ZeePath.from(...).get throws on a string that does not parse, so every isFailure check below
   * stems from extractItems itself.
   */
  private def extract(connector: DatastorageConnector, path: String) = connector.extractItems(ZeePath.from(path).get)

  @Test def listsActiveEntitiesPageByPageThenExtractsEachItemOnce(): Unit = {
    val atlas = connector(access*)
    assertEquals(inventoryPaths, inventory(atlas))

    // Extracting the table gives the dataset first, then the two processes linked to it.
    val items = extract(atlas, ordersPath).get.toSeq
    assertEquals(Seq("orders", "CREATETABLE_AS_SELECT orders", "Spark Application - orders_export"), items.map(_.name.value))
    val orders = items.head.asInstanceOf[SourceDataset]
    // Nested fields are flattened in order: struct members as parent.child, map entries as
    // props[key] and props[value], and both columns named note are kept.
    assertEquals(Seq("id", "items", "items.sku", "items.qty", "props", "props[key]", "props[value]", "address", "address.city",
      "address.zip", "note", "note"), orders.fields.map(_.name.value))
    assertEquals(Seq("note_1", "note_2"), orders.fields.takeRight(2).map(_.key.value))
    assertEquals(orders.fields.indices, orders.fields.map(_.position))
    assertEquals(Seq(false, true, false, false), orders.fields.take(4).map(_.multivaluated))
    assertEquals(Some("Delivery address"), orders.fields(7).description.map(_.text))
    val tableMetadata = metadata(orders)
    assertEquals(Some("sales"), tableMetadata.get("Database"))
    assertEquals(Some("org.apache.hadoop.hive.ql.io.orc.OrcSerde"), tableMetadata.get("Serde Class"))
    assertEquals(Some("hdfs://localhost:8020/warehouse/sales.db/orders"), tableMetadata.get("Location"))

    val hiveProcess = items(1).asInstanceOf[SourceProcess]
    assertEquals(Seq("/hive_table/sales.raw_orders%40primary"), hiveProcess.inputs.map(_.path.escapedValue))
    assertEquals(Seq(ordersPath), hiveProcess.outputs.map(_.path.escapedValue))

    // The Hive process came with the orders already; the Sqoop process reaches a datastore known by its guid.
    assertEquals(Seq("raw_orders"), extract(atlas, inventoryPaths(1)).get.map(_.name.value).toSeq)
    val exported = extract(atlas, inventoryPaths(5)).get.toSeq
    assertEquals(Seq("orders_export", "Sqoop Process - orders"), exported.map(_.name.value))
    assertEquals(Seq("/sqoop_dbdatastore/s-db"), exported(1).outputs.map(_.path.escapedValue))
    val datastore = extract(atlas, "/sqoop_dbdatastore/s-db").get.toSeq
    assertEquals(Seq("Sqoop DB - mysql from jdbc:mysql://localhost/reports"), datastore.map(_.name.value))
    assertEquals(Some("mysql"), metadata(datastore.head).get("Source"))
  }

  @Test def looksUpQualifiedNamesAndGuidsInTheInventoryCache(): Unit = {
    val cachePath = Files.createTempDirectory("atlas-cache")
    // The cache flag is a string; TRUE is accepted here, while yes is refused in the settings
    // test.
    val cached    = connector(access :+ (enableInventoryCacheConf -> "TRUE") :+ (cachePathConf -> cachePath.toString)*)
    assertEquals(inventoryPaths, inventory(cached))
    // Listing the inventory leaves exactly one entry in the fresh cache directory.
    assertEquals(1, Files.list(cachePath).count())
    assertEquals(3, extract(cached, ordersPath).get.size)
    // An unknown qualified name: the cache finds no guid and gives nothing; the server search fails.
    assertEquals(Seq.empty, extract(cached, "/hive_table/sales.missing%40primary").get.toSeq)
    // The same path fails on a connector without the cache, which has its own connection code.
    assertTrue(extract(connector(access*), "/hive_table/sales.missing%40primary").isFailure)
  }

  @Test def stoppingThePluginReleasesTheCaches(): Unit = {
    val options = InventoryCacheOptions("release-test", Files.createTempDirectory("atlas-cache").toString, Duration.ofHours(1), 10, 1, Duration.ofMinutes(1))
    val cache   = InventoryCache.of(options).get
    // Equal options give back the very same instance while the plug-in runs.
    assertSame(cache, InventoryCache.of(options).get)
    // Stopping a plug-in built around a bare wrapper and this test's class loader releases the
    // caches, so the next of call builds a new one.
    new HadoopPlugin(new PluginWrapper(new JarPluginManager(), new DefaultPluginDescriptor(), null, getClass.getClassLoader)).stop()
    assertNotSame(cache, InventoryCache.of(options).get)
  }

  @Test def asksMinimalReferredEntitiesForListedTypes(): Unit = {
    // With minimal extended info the columns come without their types, so the table has no fields.
    val orders = extract(connector(access :+ (minExtInfoConf -> "hdfs_path, hive_table")*), ordersPath).get.head
    assertEquals(Seq.empty, orders.asInstanceOf[SourceDataset].fields)
  }

  @Test def leavesOutFilteredTypes(): Unit = {
    // An unknown type name such as no_such_type is accepted; excluding spark_process drops the
    // Spark application from the orders extraction seen in the first test.
    val atlas = connector(access :+ (typeFilterExcludesConf -> "hdfs_path, spark_process, no_such_type")*)
    assertEquals(inventoryPaths.filterNot(_.startsWith("/hdfs_path")), inventory(atlas))
    assertEquals(Seq("orders", "CREATETABLE_AS_SELECT orders"), extract(atlas, ordersPath).get.map(_.name.value).toSeq)
    assertEquals(Seq("/hbase_table/default%3Aevents%40primary"), inventory(connector(access :+ (typeFilterIncludesConf -> "hbase_table")*)))
  }

  @Test def extractsNothingFromProcessPathsAndFailsOnBadPaths(): Unit = {
    val atlas = connector(access*)
    assertEquals(Seq.empty, extract(atlas, "/hive_process/4uBm0y1C1eTg_l3FMvdCm-PtgF6TzCbDfaPGj0gFhPY").get.toSeq)
    // An unlisted type here and, below, a name split into extra segments both give a failure.
    assertTrue(extract(atlas, "/kafka_topic/orders").isFailure)
    assertTrue(extract(atlas, "/hive_table/sales/orders").isFailure)
  }

  @Test def refusesIncompleteOrWrongSettings(): Unit = {
    def schedulers = Thread.getAllStackTraces.keySet.asScala.count(_.getName.startsWith("atlas-connector-scheduler"))
    val running = schedulers
    // patch(missing, Nil, 1) drops one of the three access settings per round.
    for (missing <- access.indices)
      assertTrue(factory.newConnector(settings(access.patch(missing, Nil, 1)*), "atlas").isFailure)
    assertTrue(factory.newConnector(settings(access :+ (authenticationScheme -> "basic")*), "atlas").isFailure)
    assertTrue(factory.newConnector(settings(access :+ (enableInventoryCacheConf -> "yes")*), "atlas").isFailure)
    // A refused connector leaves no actor system running.
    val deadline = System.nanoTime() + 10_000_000_000L
    while (schedulers > running && System.nanoTime() < deadline) Thread.sleep(50)
    assertTrue(schedulers <= running)
    // A wrong password still builds a connector; the failure shows only when the inventory calls
    // the server.
    assertTrue(connector(hostnameConf -> access.head._2, usernameConf -> "admin", passwordConf -> "wrong").inventory().isFailure)
  }
}
