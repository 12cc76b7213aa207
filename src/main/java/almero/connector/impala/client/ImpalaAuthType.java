/*
 * Lists the three authentication modes an ImpalaAuth can declare.
 */
package almero.connector.impala.client;

public enum ImpalaAuthType {
    Kerberos,
    BasicAuth,
    NoAuth
}
