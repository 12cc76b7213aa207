// Stand-in for the host SDK's TLS store settings: what KeyStoreConfig and TrustStoreConfig share.
package almero.connector.commons.api;

import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public abstract class StoreConfig {
    private final String storeType;
    private final String storePath;
    private final String storePassword;

    StoreConfig(PropertyValueMap values, StringSourceConnectionConfigurationProperty type,
                StringSourceConnectionConfigurationProperty path, PasswordSourceConnectionConfigurationProperty password) {
        this.storeType = values.get(type).orElse(null);
        this.storePath = values.get(path).orElse(null);
        this.storePassword = values.get(password).orElse(null);
    }

    public String getStoreType() {
        return storeType;
    }

    public String getStorePath() {
        return storePath;
    }

    public String getStorePassword() {
        return storePassword;
    }
}
