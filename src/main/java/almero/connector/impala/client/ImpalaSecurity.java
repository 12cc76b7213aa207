/*
 * Optional key and trust stores; setting either turns on SSL in the URL ImpalaClient builds.
 */
package almero.connector.impala.client;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface ImpalaSecurity {
    @Nullable
    KeyStoreConfig getKeyStore();

    @Nullable
    TrustStoreConfig getTrustStore();
}
