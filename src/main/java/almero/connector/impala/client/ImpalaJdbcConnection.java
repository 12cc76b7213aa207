/*
 * Opens a JDBC connection from a complete Impala URL, logging that URL with passwords masked. The
 * connection is created inside ClassLoaders.fixContextClassLoader. For Kerberos auth it first logs
 * in from the principal's keytab through Hadoop's UserGroupInformation and opens the connection as
 * that user; for any other auth type it calls DriverManager directly. Every failure is logged and
 * returns null, which ImpalaClient treats as having no connection.
 */
package almero.connector.impala.client;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.ClassLoaders;

public class ImpalaJdbcConnection {
    private static final String JDBC_DRIVER_NAME = "com.cloudera.impala.jdbc.Driver";
    private static final SimpleLogger log = SimpleLogger.of(ImpalaJdbcConnection.class);


    public static Connection createConnection(final String jdbcUrl, final ImpalaAuth creds, final TracingContext ctx) {
        // -- passwords are masked before logging the URL
        log.entry("impala_trying_connection").with("completeJDBCUrl", jdbcUrl.replaceAll("(?i)(pwd=)[^;]*", "$1****"))
                .context(ctx).debug();
        return ClassLoaders.fixContextClassLoader(() -> createConnectionAfterFixContext(jdbcUrl, creds, ctx));
    }

    private static Connection createConnectionAfterFixContext(final String jdbcUrl, final ImpalaAuth creds, final TracingContext ctx) {
        try {
            // Loads the driver class so DriverManager can find it. If the class is missing, the
            // ClassNotFoundException branch below logs it and returns null.
            Class.forName(JDBC_DRIVER_NAME);

            if (ImpalaAuthType.Kerberos.equals(creds.getAuthType())) {
                // -- Kerberos login
                final Configuration conf = new Configuration();
                // Hadoop's authentication mode must be kerberos before setConfiguration and the
                // keytab login, or UserGroupInformation does not use Kerberos.
                conf.set("hadoop.security.authentication", "kerberos");

                UserGroupInformation.setConfiguration(conf);
                UserGroupInformation ugi =
                        UserGroupInformation.loginUserFromKeytabAndReturnUGI(creds.getPrincipal(), creds.getKeytab());
                // Renews the ticket from the keytab if it is near expiry, before the connection
                // needs it.
                ugi.checkTGTAndReloginFromKeytab();

                // doAs opens the connection under the logged-in user's credentials. Errors inside
                // are caught there and return null, so they never reach the outer catches.
                return ugi.doAs((PrivilegedExceptionAction<Connection>) () -> {
                    Connection tcon = null;
                    try {
                        tcon = DriverManager.getConnection(jdbcUrl);
                        log.entry("impala_jdbc_connection_successful").context(ctx).info();
                    } catch (SQLException exception) {
                        log.entry("impala_kerberos_authentification_failed").context(ctx).error(exception);
                    } catch (Exception exception) {
                        log.entry("impala_unkown_exception").context(ctx).error(exception);
                    }
                    return tcon;
                });

            } else {
                return DriverManager.getConnection(jdbcUrl);
            }
        } catch (SQLException exception) {
            log.entry("impala_jdbc_connection_failed").context(ctx).error(exception);
        } catch (ClassNotFoundException exception) {
            log.entry("impala_jdbc_class_not_found").context(ctx).error(exception);
        } catch (IOException exception) {
            log.entry("impala_kerberos_authentification_failed").context(ctx).error(exception);
        } catch (InterruptedException exception) {
            log.entry("impala_jdbc_interrupted_connection").context(ctx).error(exception);
        } catch (Exception exception) {
            log.entry("impala_unknown_exception").context(ctx).error(exception);
        }
        return null;
    }
}
