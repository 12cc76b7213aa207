/*
 * Registers the Impala connector as a plugin extension and turns stored configuration into a
 * connector. configuration() describes the form, with Connection, Keystore and Truststore
 * sections, and the five technical metadata keys the connector fills. newConnector reads the
 * values back and derives an ImmutableImpalaAuth, then an ImmutableImpalaSecurity. It hands one
 * ImpalaClient built from both to a new ImpalaConnector named after the connection. Because the
 * auth step runs first, a missing URL throws before any security settings are read.
 */
package almero.connector.impala;

import java.util.UUID;

import org.pf4j.Extension;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.impala.client.ImmutableImpalaAuth;
import almero.connector.impala.client.ImmutableImpalaSecurity;
import almero.connector.impala.client.ImpalaAuthType;
import almero.connector.impala.client.ImpalaClient;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;

/** Connector builder with its name and configuration. */
@Extension
public class ImpalaConnectorFactory extends JConnectorFactory {

  private static final ConnectorId CONNECTOR_ID = new ConnectorId("impala");

  private static final SimpleLogger log = SimpleLogger.of(ImpalaConnectorFactory.class);

  public SourceConnectorConfiguration configuration() {
    // The technical metadata declared below is the same set of five keys that
    // ImpalaConnector.toSourceItem fills for each table.
    return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
        .connectorType(ConnectorType.dataset())
        .connectorClass(ImpalaConnector.class)
        .dataStorageForm(
            ConnectorBuilders.sourcePropertyForm(
                    UUID.fromString("ef4c3842-d974-42c8-8174-30b9d533a569"))
                .label("Parameters")
                .section(
                    ConnectorBuilders.sourceSection("Connection")
                        .property(ImpalaConfiguration.URL)
                        .property(ImpalaConfiguration.USERNAME)
                        .property(ImpalaConfiguration.PASSWORD)
                        .property(ImpalaConfiguration.PRINCIPAL)
                        .property(ImpalaConfiguration.KEYTAB)
                        .property(ImpalaConfiguration.REALM)
                        .property(ImpalaConfiguration.HOST)
                        .property(ImpalaConfiguration.USER_JDBC)
                        .build())
                .section(
                    ConnectorBuilders.sourceSection("Keystore")
                        .property(KeyStoreConfig.TLS_KEYSTORE_TYPE_CONF)
                        .property(KeyStoreConfig.TLS_KEYSTORE_PATH_CONF)
                        .property(KeyStoreConfig.TLS_KEYSTORE_PASSWORD_CONF)
                        .build())
                .section(
                    ConnectorBuilders.sourceSection("Truststore")
                        .property(TrustStoreConfig.TLS_TRUSTSTORE_TYPE_CONF)
                        .property(TrustStoreConfig.TLS_TRUSTSTORE_PATH_CONF)
                        .property(TrustStoreConfig.TLS_TRUSTSTORE_PASSWORD_CONF)
                        .build())
                .build())
        .technicalMetadata(ImpalaMetadata.CREATION_TIME)
        .technicalMetadata(ImpalaMetadata.LOCATION)
        .technicalMetadata(ImpalaMetadata.TABLE_TYPE)
        .technicalMetadata(ImpalaMetadata.OWNER)
        .technicalMetadata(ImpalaMetadata.SOURCE_DATABASE)
        .build();
  }

  /**
   * The name is used both for the tracing context and as the connection code the connector logs
   * under.
   */
  @Override
  public ImpalaConnector newConnector(PropertyValueMap configuration, String name) {

    final TracingContext ctx = TracingContext.newConnector(name);
    log.entry("impala_new_connector").context(ctx).info();

    final ImmutableImpalaAuth authBuilder = getImpalaAuthFromConfiguration(configuration, ctx);
    final ImmutableImpalaSecurity securityBuilder =
        getImpalaSecurityFromConfiguration(configuration, ctx);

    final ImpalaClient impalaClient = new ImpalaClient(authBuilder, securityBuilder);

    log.entry("impala_new_connector_created").context(ctx).info();
    return new ImpalaConnector(impalaClient, name);
  }

  private ImmutableImpalaAuth getImpalaAuthFromConfiguration(
      PropertyValueMap configuration, TracingContext ctx) {

    final ImmutableImpalaAuth.Builder authBuilder = ImmutableImpalaAuth.builder();

    // A missing URL is logged and rejected with a configuration exception tied to the URL
    // property.
    if (configuration.get(ImpalaConfiguration.URL).isPresent()) {
      authBuilder.connectionUrl(configuration.get(ImpalaConfiguration.URL).get());
    } else {
      log.entry("impala_bad_auth_configuration").context(ctx).error();
      throw new ConnectorConfigurationException(ImpalaConfiguration.URL, "Missing mandatory Impala JDBC URL");
    }

    // Precedence is basic auth, then Kerberos, then no auth. With a username but no password and a
    // full Kerberos set, Kerberos is chosen; with a username alone and no Kerberos set, NoAuth is
    // chosen and the username is ignored.
    if (configuration.get(ImpalaConfiguration.USERNAME).isPresent()
        && configuration.get(ImpalaConfiguration.PASSWORD).isPresent()) {
      authBuilder.authType(ImpalaAuthType.BasicAuth);
      authBuilder.user(configuration.get(ImpalaConfiguration.USERNAME).get());
      authBuilder.password(configuration.get(ImpalaConfiguration.PASSWORD).get());
      log.entry("impala_basic_auth_configuration").context(ctx).info();

    } else if (configuration.get(ImpalaConfiguration.PRINCIPAL).isPresent()
        && configuration.get(ImpalaConfiguration.KEYTAB).isPresent()
        && configuration.get(ImpalaConfiguration.HOST).isPresent()
        && configuration.get(ImpalaConfiguration.REALM).isPresent()) {
      authBuilder.authType(ImpalaAuthType.Kerberos);
      authBuilder.keytab(configuration.get(ImpalaConfiguration.KEYTAB).get());
      authBuilder.principal(configuration.get(ImpalaConfiguration.PRINCIPAL).get());
      authBuilder.host(configuration.get(ImpalaConfiguration.HOST).get());
      authBuilder.realm(configuration.get(ImpalaConfiguration.REALM).get());
      if (configuration.get(ImpalaConfiguration.USER_JDBC).isPresent()) {
        authBuilder.userJdbc(configuration.get(ImpalaConfiguration.USER_JDBC).get());
      } else {
        // Default JDBC user for Kerberos when none is configured.
        authBuilder.userJdbc("impala");
      }
      log.entry("impala_kerberos_auth_configuration").context(ctx).info();
    } else {
      authBuilder.authType(ImpalaAuthType.NoAuth);
      log.entry("impala_no_auth_configuration").context(ctx).info();
    }

    return authBuilder.build();
  }

  private ImmutableImpalaSecurity getImpalaSecurityFromConfiguration(
      PropertyValueMap configuration, TracingContext ctx) {

    final ImmutableImpalaSecurity.Builder securityBuilder = ImmutableImpalaSecurity.builder();

    // The trust store is configured only when type, path and password are all present; a partial
    // set is skipped without a log entry. The key store check below follows the same rule.
    if (configuration.get(TrustStoreConfig.TLS_TRUSTSTORE_TYPE_CONF).isPresent()
        && configuration.get(TrustStoreConfig.TLS_TRUSTSTORE_PATH_CONF).isPresent()
        && configuration.get(TrustStoreConfig.TLS_TRUSTSTORE_PASSWORD_CONF).isPresent()) {
      // TrustStoreConfig.of reads from the whole configuration map, not from the three values
      // checked above.
      securityBuilder.trustStore(TrustStoreConfig.of(configuration));
    }

    if (configuration.get(KeyStoreConfig.TLS_KEYSTORE_TYPE_CONF).isPresent()
        && configuration.get(KeyStoreConfig.TLS_KEYSTORE_PATH_CONF).isPresent()
        && configuration.get(KeyStoreConfig.TLS_KEYSTORE_PASSWORD_CONF).isPresent()) {
      securityBuilder.keyStore(KeyStoreConfig.of(configuration));
    }

    return securityBuilder.build();
  }
}
