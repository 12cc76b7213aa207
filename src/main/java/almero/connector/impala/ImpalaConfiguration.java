/*
 * Declares the connection settings that the Impala connector's form exposes and its factory reads
 * back. Each constant pairs a fixed UUID and a dotted property key with a display label, built
 * through ConnectorBuilders. The factory lists all eight in its Connection section and uses which
 * of them are present to pick an authentication mode.
 */
package almero.connector.impala;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class ImpalaConfiguration {

  /**
   * This is the only setting built as required. The factory also throws a configuration exception
   * when it is absent, so no connector is created without it.
   */
  public static final StringSourceConnectionConfigurationProperty URL =
      ConnectorBuilders.requiredStringConfig(
          UUID.fromString("15b8b94b-b6d1-441e-9e85-6e6621ef079c"),
          ConfigPropertyKey.of("connection.url"),
          "URL JDBC");

  public static final StringSourceConnectionConfigurationProperty USERNAME =
      ConnectorBuilders.stringConfig(
          UUID.fromString("c3642b3d-3d0a-4a57-9db6-96fcb4d91cc6"),
          ConfigPropertyKey.of("connection.username"),
          "Username");

  /**
   * Built with passwordConfig rather than stringConfig, so it has its own property type, unlike
   * the plain string settings around it.
   */
  public static final PasswordSourceConnectionConfigurationProperty PASSWORD =
      ConnectorBuilders.passwordConfig(
          UUID.fromString("e82e016a-3732-47f2-a129-ddcabc02bf6b"),
          ConfigPropertyKey.of("connection.password"),
          "Password");

  /**
   * The factory chooses Kerberos only when all four connection.kerberos.* settings (principal,
   * keytab, realm and host) are present and username and password are not both set.
   */
  public static final StringSourceConnectionConfigurationProperty PRINCIPAL =
      ConnectorBuilders.stringConfig(
          UUID.fromString("57ab6378-3078-4411-b475-fecb7a4678df"),
          ConfigPropertyKey.of("connection.kerberos.principal"),
          "Principal");

  public static final StringSourceConnectionConfigurationProperty KEYTAB =
      ConnectorBuilders.stringConfig(
          UUID.fromString("f8996a03-15b0-4c48-ac3a-062d3ba38042"),
          ConfigPropertyKey.of("connection.kerberos.keytab"),
          "Keytab");

  public static final StringSourceConnectionConfigurationProperty REALM =
      ConnectorBuilders.stringConfig(
          UUID.fromString("73646884-de9d-4f0a-97d0-890bfb1515d5"),
          ConfigPropertyKey.of("connection.kerberos.realm"),
          "Realm");

  public static final StringSourceConnectionConfigurationProperty HOST =
      ConnectorBuilders.stringConfig(
          UUID.fromString("49bd677e-76cb-4330-986d-6ce3905d189d"),
          ConfigPropertyKey.of("connection.kerberos.host"),
          "Host");

  /**
   * Optional even under Kerberos; when it is absent the factory substitutes "impala".
   */
  public static final StringSourceConnectionConfigurationProperty USER_JDBC =
      ConnectorBuilders.stringConfig(
          UUID.fromString("3207e9e6-c108-4979-bd68-2904cd477bae"),
          ConfigPropertyKey.of("connection.kerberos.userjdbc"),
          "User JDBC");
}
