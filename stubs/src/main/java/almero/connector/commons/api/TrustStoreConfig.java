// Stand-in for the host SDK's truststore settings.
package almero.connector.commons.api;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class TrustStoreConfig extends StoreConfig {
    public static final StringSourceConnectionConfigurationProperty TLS_TRUSTSTORE_TYPE_CONF = ConnectorBuilders.stringConfig(
            UUID.fromString("0c7af531-6b27-4968-a184-7d35f906ca51"), ConfigPropertyKey.of("tls.truststore.type"), "Truststore Type");
    public static final StringSourceConnectionConfigurationProperty TLS_TRUSTSTORE_PATH_CONF = ConnectorBuilders.stringConfig(
            UUID.fromString("1d8b0642-7c38-4a79-b295-8e46fa17db62"), ConfigPropertyKey.of("tls.truststore.path"), "Truststore Path");
    public static final PasswordSourceConnectionConfigurationProperty TLS_TRUSTSTORE_PASSWORD_CONF = ConnectorBuilders.passwordConfig(
            UUID.fromString("2e9c1753-8d49-4b8a-83a6-9f570b28ec73"), ConfigPropertyKey.of("tls.truststore.password"), "Truststore Password");

    private TrustStoreConfig(PropertyValueMap values) {
        super(values, TLS_TRUSTSTORE_TYPE_CONF, TLS_TRUSTSTORE_PATH_CONF, TLS_TRUSTSTORE_PASSWORD_CONF);
    }

    public static TrustStoreConfig of(PropertyValueMap values) {
        return new TrustStoreConfig(values);
    }
}
