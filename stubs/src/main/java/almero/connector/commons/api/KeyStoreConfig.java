// Stand-in for the host SDK's client keystore settings.
package almero.connector.commons.api;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class KeyStoreConfig extends StoreConfig {
    public static final StringSourceConnectionConfigurationProperty TLS_KEYSTORE_TYPE_CONF = ConnectorBuilders.stringConfig(
            UUID.fromString("d947c20e-38f4-4635-be51-4a02c6d3f72e"), ConfigPropertyKey.of("tls.keystore.type"), "Keystore Type");
    public static final StringSourceConnectionConfigurationProperty TLS_KEYSTORE_PATH_CONF = ConnectorBuilders.stringConfig(
            UUID.fromString("ea58d31f-4905-4746-8f62-5b13d7e4a83f"), ConfigPropertyKey.of("tls.keystore.path"), "Keystore Path");
    public static final PasswordSourceConnectionConfigurationProperty TLS_KEYSTORE_PASSWORD_CONF = ConnectorBuilders.passwordConfig(
            UUID.fromString("fb69e420-5a16-4857-9073-6c24e8f5b940"), ConfigPropertyKey.of("tls.keystore.password"), "Keystore Password");

    private KeyStoreConfig(PropertyValueMap values) {
        super(values, TLS_KEYSTORE_TYPE_CONF, TLS_KEYSTORE_PATH_CONF, TLS_KEYSTORE_PASSWORD_CONF);
    }

    public static KeyStoreConfig of(PropertyValueMap values) {
        return new KeyStoreConfig(values);
    }
}
