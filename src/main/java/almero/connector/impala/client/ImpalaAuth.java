/*
 * Describes how to reach and authenticate to Impala: a required auth mode and connection URL, plus
 * optional credential, Kerberos and host fields.
 */
package almero.connector.impala.client;

import org.immutables.value.Value;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface ImpalaAuth {
    ImpalaAuthType getAuthType();

    String getConnectionUrl();

    @Nullable
    String getUser();

    @Nullable
    String getPassword();

    @Nullable
    String getPrincipal();

    @Nullable
    String getKeytab();

    @Nullable
    String getRealm();

    @Nullable
    String getHost();

    /**
     * When no JDBC user is set, Value.Default supplies "impala".
     */
    @Nullable
    @Value.Default
    default String getUserJdbc(){
        return "impala";
    }
}
