// Stand-in for the Impala JDBC driver (not served by the registries): it reads the Impala URL and hands
// the connection on to the real hive-jdbc driver, which speaks the same HiveServer2 protocol.
package com.cloudera.impala.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.hive.jdbc.HiveDriver;

public class Driver implements java.sql.Driver {
    private static final String PREFIX = "jdbc:impala://";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final HiveDriver hiveDriver = new HiveDriver();

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * jdbc:impala://host:port[/db];Key=Value... : AuthMech=0 gives noSasl, AuthMech=3 sends UID and PWD as
     * user and password, AuthMech=1 gives a Kerberos principal from KrbServiceName, KrbHostFQDN and
     * KrbRealm; SSL=1 turns TLS on with the SSLTrustStore settings.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String[] parts = url.substring(PREFIX.length()).split(";");
        Map<String, String> settings = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            if (equals > 0) settings.put(parts[i].substring(0, equals).toLowerCase(), parts[i].substring(equals + 1));
        }
        String hostPortDb = parts[0].contains("/") ? parts[0] : parts[0] + "/default";
        StringBuilder hiveUrl = new StringBuilder("jdbc:hive2://").append(hostPortDb);
        Properties properties = new Properties();
        properties.putAll(info);
        // Only AuthMech 1 and 3 have their own branch; any other value, including 2, which selects
        // user-name authentication in the Cloudera driver, falls to noSasl here and takes no user
        // from the URL.
        switch (settings.getOrDefault("authmech", "0")) {
            case "1":
                hiveUrl.append(";principal=").append(settings.get("krbservicename")).append('/')
                        .append(settings.get("krbhostfqdn")).append('@').append(settings.get("krbrealm"));
                break;
            case "3":
                hiveUrl.append(";auth=noSasl");
                properties.setProperty("user", settings.getOrDefault("uid", ""));
                properties.setProperty("password", settings.getOrDefault("pwd", ""));
                break;
            default:
                hiveUrl.append(";auth=noSasl");
        }
        if ("1".equals(settings.get("ssl"))) {
            hiveUrl.append(";ssl=true");
            if (settings.containsKey("ssltruststore")) {
                hiveUrl.append(";sslTrustStore=").append(settings.get("ssltruststore"))
                        .append(";trustStorePassword=").append(settings.getOrDefault("ssltruststorepwd", ""))
                        .append(";trustStoreType=").append(settings.getOrDefault("ssltruststoretype", "JKS"));
            }
        }
        return hiveDriver.connect(hiveUrl.toString(), properties);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 2;
    }

    @Override
    public int getMinorVersion() {
        return 6;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
