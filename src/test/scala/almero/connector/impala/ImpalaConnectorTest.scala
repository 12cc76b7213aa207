/*
 * Runs the Impala connector against two local servers built from the same catalog: a plain one
 * accepting only the analyst login and a TLS one without login, whose key pair keytool creates
 * during construction. Tests cover Kudu and Hive table extraction, session reuse, authentication
 * and URL building, truststore use, configuration errors and the Java Hive type grammar. Unlike
 * the Hive connector, a refused login gives an empty inventory, and malformed paths give no items,
 * not failures.
 */
package almero.connector.impala

import almero.connector.TestSupport.*
import almero.connector.ConnectorConfigurationException
import almero.connector.commons.api.TrustStoreConfig
import almero.connector.hive.`type`.HiveType
import almero.connector.impala.client.{ImmutableImpalaAuth, ImmutableImpalaSecurity, ImpalaAuthType, ImpalaClient}
import almero.connector.jdk.JDataType
import almero.connector.source.*
import almero.stubs.hiveserver.HiveServerStandIn
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{AfterAll, Test, TestInstance}

import java.nio.file.{Files, Paths}

@TestInstance(Lifecycle.PER_CLASS)
class ImpalaConnectorTest {
  private val catalog  = Paths.get("stubs/samples/hive-catalog.json")
  private val server   = new HiveServerStandIn(catalog, 0, Some("analyst" -> "secret"), None)
  private val keyStore = Files.createTempDirectory("impala-tls").resolve("server.jks")
  new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString, "-genkeypair", "-keystore", keyStore.toString, "-storepass", "changeit", "-keypass", "changeit",
    "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1").inheritIO().start().waitFor()
  /**
   * The keystore and its password serve TLS; no login is required.
   */
  private val tlsServer = new HiveServerStandIn(catalog, 0, None, Some(keyStore.toString -> "changeit"))
  private val factory   = new ImpalaConnectorFactory
  private val login     = Seq(ImpalaConfiguration.USERNAME -> "analyst", ImpalaConfiguration.PASSWORD -> "secret")

  @AfterAll def stop(): Unit = { server.stop(); tlsServer.stop() }

  private def connector(port: Int, values: (SourceProperty[?], Any)*) =
    factory.newConnector(settings((ImpalaConfiguration.URL -> s"jdbc:impala://localhost:$port") +: values*), "impala-test").get

  private def dataset(connector: almero.connector.spi.DatastorageConnector, path: String) =
    connector.extractItems(ZeePath.from(path).get).get.head.asInstanceOf[SourceDataset]

  @Test def listsThenExtractsKuduAndHiveTables(): Unit = {
    val impala = connector(server.localPort, login*)
    // Unlike the Hive connector's inventory, sys is listed here while _staging and
    // _impala_builtins are not.
    assertEquals(Seq("/sales/orders", "/sales/events", "/hr/employees", "/hr/teams", "/hr/logs_raw", "/sys/version"), inventory(impala))

    val teams = dataset(impala, "/hr/teams")
    assertEquals(Seq("team_id", "label", "budget"), teams.fields.map(_.name.value))
    assertEquals(Seq("int", "string", "decimal(10,2)"), teams.fields.map(_.nativeType))
    assertEquals(Seq(datatype.IntegerType, datatype.StringType, datatype.BigDecimalType), teams.fields.map(_.dataType))
    // The primary key column is the only non-nullable one here.
    assertEquals(Seq(false, true, true), teams.fields.map(_.nullable))
    assertEquals(Seq("team_id"), teams.primaryKey)
    assertEquals(Some("Teams in Kudu"), teams.description.map(_.text))
    // The Kudu table reports Kudu as its source database and carries no location.
    assertEquals(Map("Owner" -> "impala", "Creation Time" -> "2022-06-02 09:30:00", "Table Type" -> "MANAGED_TABLE", "Source Database" -> "Kudu"),
      metadata(teams))

    val orders = dataset(impala, "/sales/orders")
    assertEquals(Seq.empty, orders.primaryKey)
    assertEquals(Some("Hive"), metadata(orders).get("Source Database"))
    assertEquals(Some("hdfs://localhost:8020/warehouse/sales.db/orders"), metadata(orders).get("Location"))
    assertTrue(dataset(impala, "/sales/events").fields.head.multivaluated)
  }

  @Test def closesTheConnectionItReplaces(): Unit = {
    val impala = connector(server.localPort, login*)
    val open   = server.openSessions
    inventory(impala)
    inventory(impala)
    // Two listings leave one extra open session, so the second call does not add a connection of
    // its own.
    assertEquals(open + 1, server.openSessions)
    dataset(impala, "/hr/teams")
    // After an extraction the session count is back to the starting value, so no connection stays
    // open.
    assertEquals(open, server.openSessions)
  }

  @Test def connectsWithTheConfiguredAuthentication(): Unit = {
    // Basic auth needs both user and password; anything less connects without credentials, which this server refuses.
    assertEquals(Seq.empty, inventory(connector(server.localPort, ImpalaConfiguration.USERNAME -> "analyst")))
    // A refused login yields an empty inventory rather than a failure.
    assertEquals(Seq.empty, inventory(connector(server.localPort, ImpalaConfiguration.USERNAME -> "analyst", ImpalaConfiguration.PASSWORD -> "wrong")))
    assertEquals(Seq.empty, inventory(connector(server.localPort)))
    // Six is the full inventory listed in the first test.
    assertEquals(6, inventory(connector(server.localPort, login*)).size)

    // Kerberos settings are appended to the URL as AuthMech=1 with realm, host and service name
    // impala; both URLs here end with UseNativeQuery=1.
    val kerberos = ImmutableImpalaAuth.builder().connectionUrl("jdbc:impala://host:21050").authType(ImpalaAuthType.Kerberos)
      .principal("me@R").keytab("/k").realm("R").host("host").build()
    assertEquals("jdbc:impala://host:21050;AuthMech=1;KrbRealm=R;KrbHostFQDN=host;KrbServiceName=impala;UseNativeQuery=1",
      new ImpalaClient(kerberos, ImmutableImpalaSecurity.builder().build()).getCompleteConnectionUrl)
    val none = ImmutableImpalaAuth.builder().connectionUrl("jdbc:impala://host:21050").authType(ImpalaAuthType.NoAuth).build()
    assertEquals("jdbc:impala://host:21050;AuthMech=0;UseNativeQuery=1",
      new ImpalaClient(none, ImmutableImpalaSecurity.builder().build()).getCompleteConnectionUrl)
  }

  @Test def usesTheTrustStoreOnlyWhenFullyConfigured(): Unit = {
    // The server's keystore doubles as truststore, as it holds the self-signed certificate.
    val trust = Seq(TrustStoreConfig.TLS_TRUSTSTORE_TYPE_CONF -> "JKS", TrustStoreConfig.TLS_TRUSTSTORE_PATH_CONF -> keyStore.toString,
      TrustStoreConfig.TLS_TRUSTSTORE_PASSWORD_CONF -> "changeit")
    assertEquals(6, inventory(connector(tlsServer.localPort, trust*)).size)
    // Without its password the truststore is ignored, and a plain connection to a TLS server fails.
    assertEquals(Seq.empty, inventory(connector(tlsServer.localPort, trust.take(2)*)))
  }

  @Test def failsWithoutUrlAndGivesNothingForMalformedPaths(): Unit = {
    assertTrue(factory.newConnector(settings(login*), "x").failed.get.isInstanceOf[ConnectorConfigurationException])
    val impala = connector(server.localPort, login*)
    // Paths with too few or too many segments give an empty success, where the Hive connector
    // fails.
    assertTrue(impala.extractItems(ZeePath.from("/sales").get).get.isEmpty)
    assertTrue(impala.extractItems(ZeePath.from("/sales/orders/id").get).get.isEmpty)
  }

  @Test def parsesHiveTypesWithTheGrammar(): Unit = {
    assertEquals(HiveType.INTEGER, HiveType.parse("INTEGER"))
    assertEquals(HiveType.DOUBLE, HiveType.parse("double precision"))
    assertEquals(HiveType.varchar(20), HiveType.parse("varchar(20)"))
    // Spaces inside the parentheses are allowed.
    assertEquals(HiveType.character(3), HiveType.parse("CHAR( 3 )"))
    assertEquals(HiveType.decimal(10, 0), HiveType.parse("decimal"))
    assertEquals(HiveType.decimal(5, 0), HiveType.parse("decimal(5)"))
    assertEquals(HiveType.numeric(5, 2), HiveType.parse("numeric(5,2)"))
    val nested = HiveType.parse("array<map<string,struct<date:int,`a``b`:uniontype<int,double>>>>")
    // Unlike the Scala parser, the grammar keeps struct members in the native type, upper-casing
    // types but not names, and accepts a keyword such as date as a field name.
    assertEquals("ARRAY<MAP<STRING,STRUCT<date:INT,a`b:UNIONTYPE<INT,DOUBLE>>>>", nested.nativeType())
    assertEquals(JDataType.Map, nested.dataType())
    assertTrue(nested.multivaluated())
    // A union of numeric types reads as Double; mixing a number with string gives Unknown.
    assertEquals(JDataType.Double, HiveType.parse("uniontype<tinyint,float>").dataType())
    assertEquals(JDataType.Unknown, HiveType.parse("uniontype<int,string>").dataType())
    // Missing lengths, unclosed brackets, trailing words, a map with one type and an empty struct
    // all become unknown with the original text.
    for (text <- Seq("geometry", "varchar", "array<int", "int extra", "map<int>", "struct<>"))
      assertEquals(HiveType.unknown(text), HiveType.parse(text), text)
  }
}
