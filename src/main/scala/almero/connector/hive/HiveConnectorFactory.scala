/*
 * Builds HiveConnector instances from connection property values and declares the form and
 * metadata the connector exposes. newConnector parses the inventory filter, requires the JDBC URL,
 * picks a login, then wraps a HiveJdbcConnection in a HiveServerClient together with the filter. A
 * login is chosen in a fixed order: Kerberos when both principal and keytab are set, otherwise a
 * username login, otherwise NoLogin. The companion object holds the property declarations, each
 * with a fixed UUID and configuration key, which both newConnector and the configuration form
 * refer to.
 */
package almero.connector.hive

import org.slf4j.LoggerFactory
import almero.connector.config.ConfigPropertyKey
import almero.connector.filter.FilterConfiguration
import almero.connector.libs.scala.Extensions._
import almero.connector.property.StandardTechnicalMetadata
import almero.connector.source._
import almero.connector.spi.{
  DatastorageConnector,
  DatastorageConnectorFactory,
  ItemCode,
  SourceConnectorConfiguration
}
import almero.connector.util.ContextClassLoaderSwapper
import almero.connector.{CommonProperties, ConnectorConfigurationException}

import java.util.UUID
import scala.util.Try

class HiveConnectorFactory extends DatastorageConnectorFactory {
  override def newConnector(
      connection: PropertyValues,
      name: String
  ): Try[DatastorageConnector] = {
    HiveConnectorFactory.logger.debug("hive_new_connector name='{}'", name)
    ContextClassLoaderSwapper.withClassLoader(
      classOf[HivePlugin].getClassLoader
    ) {
      // Steps run in order over Try and stop at the first failure, so a bad filter is reported
      // even when the URL is also missing.
      for {
        filter <- HiveFilters.fromConfig(connection)
        // A missing URL becomes a Failure carrying ConnectorConfigurationException rather than an
        // exception thrown out of the method.
        url <- connection(HiveConnectorFactory.jdbcUrlConf)
          .toTry(
            new ConnectorConfigurationException(
              HiveConnectorFactory.jdbcUrlConf,
              "Missing JDBC URL"
            )
          )

        // Precedence example: with a principal and a username but no keytab, kerberosLogin gives
        // None and the username login is used.
        hiveLogin = kerberosLogin(connection)
          .orElse(userLogin(connection))
          .getOrElse(NoLogin)

        // The socket timeout is passed on as read from the connection values, so it may be absent.
        client = new HiveServerClient(
          new HiveJdbcConnection(
            url,
            hiveLogin,
            connection(HiveConnectorFactory.socketTimeoutConf)
          ),
          filter
        )
      } yield {
        // Reached only after every step above has succeeded.
        HiveConnectorFactory.logger.info(
          "hive_create_connection name='{}' url='{}', login='{}' filter='{}'",
          name,
          url,
          hiveLogin,
          filter
        )
        // The connector name becomes the connection code used in each TaskContext.
        new HiveConnector(name, client)
      }
    }
  }

  /**
   * Both values must be present; if either is absent the result is None and userLogin is tried
   * next.
   */
  private def kerberosLogin(
      connectionInfo: PropertyValues
  ): Option[HiveLogin] = {
    import HiveConnectorFactory._
    for {
      principal <- connectionInfo(kerberosPrincipalConf)
      keytab <- connectionInfo(kerberosKeytabFileConf)
    } yield KerberosLogin(principal, keytab)
  }

  /**
   * The username alone decides whether a login is produced; the password only chooses between the
   * password and plain user login.
   */
  private def userLogin(connectionInfo: PropertyValues): Option[HiveLogin] = {
    import HiveConnectorFactory._
    connectionInfo(usernameConf).map(username =>
      connectionInfo(passwordConf) match {
        case Some(password) => UserPasswordLogin(username, password)
        case None           => UserLogin(username)
      }
    )
  }

  /** Declaration of the [[SourceConnectorConfiguration]]. */
  val configuration: SourceConnectorConfiguration = SourceConnectorConfiguration(
    connectorId = HiveConnectorFactory.connectorId,
    form = SourcePropertyForm(
      id = UUID.fromString("33c742c6-2c0a-462c-858c-255e8cb228ad"),
      name = HiveConnectorFactory.connectorId.name,
      sections = Vector(
        SourceSection(
          displayName = "Hive config",
          properties = Vector(
            HiveConnectorFactory.jdbcUrlConf,
            HiveConnectorFactory.socketTimeoutConf
          )
        ),
        SourceSection(
          displayName = "Connection User/Name",
          properties = Vector(
            HiveConnectorFactory.usernameConf,
            HiveConnectorFactory.passwordConf
          )
        ),
        SourceSection(
          displayName = "Almero Kerberos",
          properties = Vector(
            HiveConnectorFactory.kerberosPrincipalConf,
            HiveConnectorFactory.kerberosKeytabFileConf
          )
        ),
        SourceSection(
          displayName = "Inventory",
          properties = Vector(
            FilterConfiguration.filterConf
          )
        )
      )
    ),
    technicalMetadata = List(
      StandardTechnicalMetadata.catalog,
      StandardTechnicalMetadata.table,
      HiveConnectorFactory.tableTypeMd,
      StandardTechnicalMetadata.format,
      StandardTechnicalMetadata.filePath
    ) ++ CommonProperties.createDbStorageProfileSection,
    tag = DatasetType,
    itemCodes = List(ItemCode.datasetCode.code),
    features = SourceConnectorConfiguration.features[HiveConnector]
  )
}

/**
 * Holds the connector id, logger and property declarations shared by newConnector and the
 * configuration form.
 */
object HiveConnectorFactory {
  private val logger =
    LoggerFactory.getLogger(classOf[HiveConnectorFactory])

  val connectorId = ConnectorId("Hive")

  /**
   * Declared as required, yet newConnector still checks for the value itself and fails with its
   * own message.
   */
  val jdbcUrlConf
      : StringSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty
    .requiredString(
      UUID.fromString("c5bfd45a-295c-4f4b-9c16-7b8f88c3cad8"),
      ConfigPropertyKey("connection.url"),
      "JDBC Url"
    )

  /**
   * Used only together with the keytab property; alone it has no effect on the login.
   */
  val kerberosPrincipalConf
      : StringSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty
    .string(
      UUID.fromString("b72dc34a-b93d-4f4a-99b9-13ce5f660193"),
      ConfigPropertyKey("connection.principal"),
      "Principal"
    )

  val kerberosKeytabFileConf
      : StringSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty
    .string(
      UUID.fromString("b421e702-7de8-4cad-b366-92069cd36fd7"),
      ConfigPropertyKey("connection.keytab"),
      "Keytab File Path"
    )

  /**
   * Presence of this value is what makes userLogin return a login.
   */
  val usernameConf
      : StringSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty
    .string(
      UUID.fromString("0ddc8140-e60b-448a-b1d1-09885df294f5"),
      ConfigPropertyKey("connection.username"),
      "Username"
    )

  /**
   * Optional; when absent a username-only login is built.
   */
  val passwordConf
      : PasswordSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty
    .password(
      UUID.fromString("90f06b29-3050-49f1-8736-e9bf55f99f1d"),
      ConfigPropertyKey("connection.password"),
      "Password"
    )

  /**
   * Read as an optional value and handed straight to HiveJdbcConnection without conversion here.
   */
  val socketTimeoutConf: NumberSourceConnectionConfigurationProperty =
    SourceConnectionConfigurationProperty.number(
      UUID.fromString("4c21c4d0-aca1-440a-9e2b-c8fa64157153"),
      key = ConfigPropertyKey("connection.timeout.socket"),
      name = "Socket Timeout"
    )

  /**
   * Listed among the technical metadata the configuration declares, next to the standard catalog
   * and table entries.
   */
  val tableTypeMd: StringSourceTechnicalMetadata = SourceTechnicalMetadata
    .string(
      id = UUID.fromString("2926848b-ee97-4b66-bd4f-0063c3031d87"),
      displayName = "Table type"
    )

}
