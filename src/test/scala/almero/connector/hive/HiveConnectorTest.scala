/*
 * Runs the Hive connector against a local HiveServer2-style server built from the sample catalog
 * that accepts only the analyst login. Tests cover the inventory with and without a filter file,
 * fields and technical metadata from DESCRIBE FORMATTED, the sys exclusion, the order of
 * configuration errors, login choice, path checks and the Hive type parser.
 */
package almero.connector.hive

import almero.connector.TestSupport.*
import almero.connector.config.FileConfiguration
import almero.connector.filter.FilterConfiguration
import almero.connector.source.*
import almero.connector.source.datatype.*
import almero.connector.{ConnectorConfigurationException, InvalidPathException}
import almero.stubs.hiveserver.HiveServerStandIn
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{AfterAll, Test, TestInstance}

import java.nio.file.{Files, Paths}

@TestInstance(Lifecycle.PER_CLASS)
class HiveConnectorTest {
  private val server  = new HiveServerStandIn(Paths.get("stubs/samples/hive-catalog.json"), 0, Some("analyst" -> "secret"), None)
  private val factory = new HiveConnectorFactory
  private val url     = s"jdbc:hive2://localhost:${server.localPort}/default;auth=noSasl"
  private val login   = Seq(HiveConnectorFactory.usernameConf -> "analyst", HiveConnectorFactory.passwordConf -> "secret")

  @AfterAll def stop(): Unit = server.stop()

  private def connector(values: (SourceProperty[?], Any)*) =
    factory.newConnector(settings((HiveConnectorFactory.jdbcUrlConf -> url) +: values*), "hive-test").get

  @Test def listsThenExtractsTablesThroughTheFilter(): Unit = {
    val hive = connector(login :+ (FilterConfiguration.filterConf -> "stubs/samples/hive.filter")*)
    // Inventory order is SHOW DATABASES order, then SHOW TABLES order within each; _staging passes
    // this filter.
    assertEquals(Seq("/sales/orders", "/sales/events", "/sales/_staging", "/hr/employees", "/hr/teams"), inventory(hive))

    val orders = hive.extractItems(ZeePath.from("/sales/orders").get).get.toSeq
    assertEquals(1, orders.size)
    val dataset = orders.head.asInstanceOf[SourceDataset]
    assertEquals(Seq("id" -> "BIGINT", "amount" -> "DECIMAL(12,2)", "customer" -> "VARCHAR(64)", "day" -> "DATE"),
      dataset.fields.map(f => f.name.value -> f.nativeType))
    // Positions count only column rows; blank and # header rows of DESCRIBE FORMATTED are dropped
    // before zipWithIndex, so positions run without gaps.
    assertEquals(Seq(0, 1, 2, 3), dataset.fields.map(_.position))
    assertEquals(Some("Customer orders"), dataset.description.map(_.text))
    // Each entry comes from a labelled detail row or a table parameter; Format is the SerDe
    // Library row mapped by SerdeFormat.from.
    assertEquals(
      Map("Catalog" -> "sales", "Table" -> "orders", "Table type" -> "MANAGED_TABLE", "Format" -> "ORC",
        "File Path" -> "hdfs://localhost:8020/warehouse/sales.db/orders", "Number of Rows" -> "1200", "Number of Files" -> "3",
        "Total Size (bytes)" -> "48213"),
      metadata(dataset))

    val events = hive.extractItems(ZeePath.from("/sales/events").get).get.head.asInstanceOf[SourceDataset]
    // multivaluated comes from HiveType.multivaluated on each column's parsed type.
    assertEquals(Seq(true, false, false, false), events.fields.map(_.multivaluated))
    assertEquals(Some("Parquet"), metadata(events).get("Format"))
    // When SerdeFormat.from finds no format for the SerDe, or the row is missing, Format is left
    // out rather than empty.
    assertEquals(None, metadata(hive.extractItems(ZeePath.from("/hr/logs_raw").get).get.head).get("Format"))
  }

  @Test def leavesOutSystemDatabasesWithOrWithoutFilter(): Unit = {
    val all = inventory(connector(login*))
    assertTrue(all.contains("/hr/logs_raw") && all.contains("/_impala_builtins/functions"))
    assertFalse(all.exists(_.startsWith("/sys/")))

    val filter = Files.createTempFile("hive", ".filter")
    // Including sys explicitly still does not list it; team? matches teams, so only two hr tables
    // remain.
    Files.writeString(filter, "include database=sys,hr\nexclude table=team?")
    assertEquals(Seq("/hr/employees", "/hr/logs_raw"), inventory(connector(login :+ (FilterConfiguration.filterConf -> filter.toString)*)))
  }

  @Test def failsOnABadFilterBeforeTheMissingUrl(): Unit = {
    val filter = Files.createTempFile("hive", ".filter")
    Files.writeString(filter, "include owner=etl")
    // An unknown filter key fails the factory before the missing URL is reported; the next line
    // shows the file itself reads fine.
    assertTrue(factory.newConnector(settings(FilterConfiguration.filterConf -> filter.toString), "x").isFailure)
    assertTrue(FileConfiguration.readString(filter.toString).isSuccess)

    val missingUrl = factory.newConnector(settings(login*), "x").failed.get
    assertTrue(missingUrl.isInstanceOf[ConnectorConfigurationException])
  }

  @Test def choosesTheLogin(): Unit = {
    // A principal without a keytab is no Kerberos login: user and password are used.
    assertTrue(connector(login :+ (HiveConnectorFactory.kerberosPrincipalConf -> "hive/host@REALM")*).inventory().isSuccess)
    // A user alone sends no password, and no user no credentials: the server refuses both.
    assertTrue(connector(HiveConnectorFactory.usernameConf -> "analyst").inventory().isFailure)
    // With no user at all the server refuses the call, as it does for a wrong password.
    assertTrue(connector().inventory().isFailure)
    assertTrue(connector(HiveConnectorFactory.usernameConf -> "analyst", HiveConnectorFactory.passwordConf -> "wrong").inventory().isFailure)
  }

  @Test def rejectsPathsThatAreNoServerTable(): Unit = {
    val hive = connector(login*)
    // One segment names only a database, and three go beyond a table: both are
    // InvalidPathException; an unknown table fails otherwise.
    assertTrue(hive.extractItems(ZeePath.from("/sales").get).failed.get.isInstanceOf[InvalidPathException])
    assertTrue(hive.extractItems(ZeePath.from("/sales/orders/id").get).failed.get.isInstanceOf[InvalidPathException])
    assertTrue(hive.extractItems(ZeePath.from("/sales/missing").get).isFailure)
  }

  @Test def parsesHiveTypes(): Unit = {
    import HiveTypeParser.parseHiveType
    assertEquals(IntegerHt, parseHiveType("INTEGER"))
    assertEquals(IntervalHt, parseHiveType("interval"))
    assertEquals(DoubleHt, parseHiveType("double precision"))
    assertEquals(VarcharHt(20), parseHiveType("varchar(20)"))
    // varchar needs a length, else the type is unknown; decimal defaults to precision 10 and scale
    // 0, and a lone precision gets scale 0.
    assertEquals(UnknownHt("varchar"), parseHiveType("varchar"))
    assertEquals(DecimalHt(10, 0), parseHiveType("decimal"))
    assertEquals(DecimalHt(5, 0), parseHiveType("decimal(5)"))
    assertEquals(NumericHt(5, 2), parseHiveType("numeric(5,2)"))
    // Back-quoted field names undouble their inner back quotes, so `a``b` becomes a`b.
    val nested = parseHiveType("array<map<string,struct<`a``b`:int,c:uniontype<int,double>>>>")
    assertEquals(ArrayHt(MapHt(StringHt, StructHt(Seq(StructHt.Field("a`b", IntegerHt), StructHt.Field("c", UnionHt(Seq(IntegerHt, DoubleHt))))))), nested)
    // Native type text drops struct members, and the array of maps reports MapType and is
    // multivalued.
    assertEquals("ARRAY<MAP<STRING,STRUCT>>", HiveType.nativeType(nested))
    assertEquals(MapType, HiveType.dataType(nested))
    assertTrue(HiveType.multivaluated(nested))
    // A union of int and double reads as double; an unknown type counts as complex, a char does
    // not.
    assertEquals(DoubleType, HiveType.dataType(UnionHt(Seq(IntegerHt, DoubleHt))))
    assertEquals(UnknownHt("geometry"), parseHiveType("geometry"))
    assertEquals(UnknownType, HiveType.dataType(parseHiveType("geometry")))
    assertTrue(HiveType.isComplex(parseHiveType("geometry")) && !HiveType.isComplex(CharHt(3)))
  }
}
