/*
 * Wraps one JDBC connection to Impala, built from an auth config and a security config, and uses
 * it to list tables and read column metadata. connect builds the URL with getCompleteConnectionUrl
 * and opens the connection through ImpalaJdbcConnection. The private execute helpers share that
 * connection field; when it is null, or a statement fails, they log and return an empty list or
 * false instead of throwing. getListTables calls connect itself, then runs SHOW DATABASES, then a
 * USE and SHOW TABLES for each database. getMetadata does not connect, so connect or getListTables
 * must have run on this instance first.
 */
package almero.connector.impala.client;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.SourcePath;

public class ImpalaClient implements Closeable {

    private static final SimpleLogger log = SimpleLogger.of(ImpalaClient.class);

    private static final String QUERY_SHOW_DATABASES = "SHOW DATABASES;";
    private static final String QUERY_SHOW_TABLES = "SHOW TABLES;";

    /**
     * These are 1-based JDBC column positions in the rows of SHOW and DESCRIBE results. Columns 4
     * and 5 are read only when a result has more than three columns.
     */
    public static final int COL_IDX_NAME = 1;
    public static final int COL_IDX_TYPE = 2;
    public static final int COL_IDX_COMMENT = 3;

    public static final int COL_IDX_PRIMARY_KEY = 4;
    public static final int COL_IDX_NULLABLE = 5;

    private final ImpalaAuth impalaAuth;
    private final ImpalaSecurity impalaSecurity;
    /**
     * connect replaces this field. It is null when no connection has been made or creation failed,
     * and every execute helper checks for that.
     */
    private Connection impalaConnection;

    // --
    // -- Constructors & clean-up methods
    //

    public ImpalaClient(final ImpalaAuth impalaAuth, ImpalaSecurity impalaSecurity) {
        this.impalaAuth = impalaAuth;
        this.impalaSecurity = impalaSecurity;
    }

    /**
     * Closes and replaces the current connection. If creation fails the field becomes null, and
     * later queries return empty lists instead of throwing.
     */
    public void connect(final TracingContext ctx) {
        if (impalaConnection != null)
            close();
        impalaConnection = ImpalaJdbcConnection.createConnection(getCompleteConnectionUrl(), impalaAuth, ctx);
    }

    @Override
    public void close() {
        try {
            // A failure here is printed and not rethrown, so connect still goes on to open the new
            // connection.
            impalaConnection.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the names in column 1 of SHOW DATABASES; for example, rows "_tmp" and "default" give
     * ["default"]. If reading rows fails partway, the rows read so far are still returned after
     * the statement is closed. The empty list is returned only when there is no connection, or
     * when preparing or closing the statement fails.
     */
    private List<String> executeListDatabases() {
        log.entry("impala_executing_query").with("query", QUERY_SHOW_DATABASES).debug();
        List<String> databaseList = new ArrayList<>();
        if (impalaConnection != null) {
            try {
                final PreparedStatement statement = impalaConnection.prepareStatement(QUERY_SHOW_DATABASES);
                try {
                    final ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        String database = rs.getString(COL_IDX_NAME);
                        //lets filter databases begins with _
                        if (!database.startsWith("_"))
                            databaseList.add(database);
                    }
                    rs.close();
                } catch (SQLException exception) {
                    log.entry("impala_query_execution_failed").error(exception);
                }
                statement.close();
                return databaseList;
            } catch (SQLException exception) {
                log.entry("impala_query_execution_failed").error(exception);
            }
        }
        return Collections.emptyList();
    }

    /**
     * SHOW TABLES is unqualified, so it lists whatever database the last USE on this connection
     * selected. The database argument only labels the results. Each table that does not start with
     * an underscore becomes a two-segment path such as sales/orders, the form ItemRef.of reads
     * back.
     */
    private List<SourcePath> executeListTables(final String database) {
        log.entry("impala_executing_query").with("query", QUERY_SHOW_TABLES).debug();
        List<SourcePath> inventoryList = new ArrayList<>();
        if (impalaConnection != null) {
            try {
                final PreparedStatement statement = impalaConnection.prepareStatement(QUERY_SHOW_TABLES);
                try {
                    final ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        String table = rs.getString(COL_IDX_NAME);
                        if (!table.startsWith("_"))
                          inventoryList.add(ZeePaths.sourcePath(
                              ImmutableItemRef.builder().databaseName(database).tableName(table).build().toZeePath()));
                    }
                    rs.close();
                } catch (SQLException exception) {
                    log.entry("impala_query_execution_failed").error(exception);
                }
                statement.close();
                return inventoryList;
            } catch (SQLException exception) {
                log.entry("impala_query_execution_failed").error(exception);
            }
        }
        return Collections.emptyList();
    }


    /**
     * Maps each row of a DESCRIBE result to a MetadataQueryResult. Failure handling matches
     * executeListDatabases: partial rows on a read error, an empty list on a connection or
     * statement error.
     */
    private List<MetadataQueryResult> executeResultQuery(final String query) {
        log.entry("impala_executing_query").with("query", query).debug();
        List<MetadataQueryResult> listMetadata = new ArrayList<>();
        if (impalaConnection != null) {
            try {
                final PreparedStatement statement = impalaConnection.prepareStatement(query);
                try {
                    final ResultSet resultSet = statement.executeQuery();
                    while (resultSet.next()) {
                        final String name = resultSet.getString(COL_IDX_NAME);
                        final String type = resultSet.getString(COL_IDX_TYPE);
                        final String comment = resultSet.getString(COL_IDX_COMMENT);
                        boolean isPrimaryKey = false;
                        boolean isNullable = true;

                        // With three or fewer columns, the row keeps the defaults above: not a
                        // primary key, and nullable.
                        if (resultSet.getMetaData().getColumnCount() > COL_IDX_COMMENT) {
                          isPrimaryKey = resultSet.getBoolean(COL_IDX_PRIMARY_KEY);
                          isNullable = resultSet.getBoolean(COL_IDX_NULLABLE);
                        }

                        listMetadata
                            .add(ImmutableMetadataQueryResult.builder()
                                                             .name(name == null ? "" : name.trim())
                                                             .type(type == null ? "" : type.trim())
                                                             .comment(comment == null ? "" : comment.trim())
                                                             .primaryKey(isPrimaryKey)
                                                             .nullable(isNullable)
                                                             .build());
                    }
                    resultSet.close();
                } catch (SQLException exception) {
                    log.entry("impala_query_execution_failed").error(exception);
                }
                statement.close();
                return listMetadata;
            } catch (SQLException exception) {
                log.entry("impala_query_execution_failed").error(exception);
            }

        }
        return Collections.emptyList();

    }

    /**
     * Errors are logged, not thrown; the result tells whether the statement ran.
     */
    private boolean executeUpdateQuery(final String query) {
        log.entry("impala_executing_query").with("query", query).debug();
        boolean executed = false;
        if (impalaConnection != null) {
            try {
                final PreparedStatement updateStatement = impalaConnection.prepareStatement(query);
                try {
                    updateStatement.executeUpdate();
                    // The flag is set only after executeUpdate returns. A failed USE therefore
                    // yields false, and getListTables skips that database.
                    executed = true;
                } catch (SQLException exception) {
                    log.entry("impala_query_execution_failed").error(exception);
                }
                updateStatement.close();
            } catch (SQLException exception) {
                log.entry("impala_query_execution_failed").error(exception);
            }

        }
        return executed;
    }

    // --
    // -- Public methods
    //

    public List<MetadataQueryResult> getMetadata(final ItemRef ref, final boolean getTable) {
        executeUpdateQuery("INVALIDATE METADATA " + quoteIdentifier(ref.getDatabaseName()) + "."
                + quoteIdentifier(ref.getTableName()) + ";");
        final List<MetadataQueryResult> datasetMetadata = executeResultQuery("DESCRIBE " + (getTable ? "FORMATTED " : "")
                + quoteIdentifier(ref.getDatabaseName()) + "." + quoteIdentifier(ref.getTableName()) + ";");

        for (final MetadataQueryResult metadataRow : datasetMetadata) {
            log.entry("impala_metadata")
                .with("name", metadataRow.getName())
                .with("type", metadataRow.getType())
                .with("comment", metadataRow.getComment())
                .with("isPK", metadataRow.isPrimaryKey())
                .with("nullable", metadataRow.isNullable())
                .debug();
        }
        return datasetMetadata;
    }

    public List<SourcePath> getListTables(final TracingContext ctx) {
        List<SourcePath> inventoryList = new ArrayList<>();
        // connect closes any earlier connection first, so each listing runs on a newly opened
        // connection.
        this.connect(ctx);
        //step 1 - list databases
        List<String> databaseList = executeListDatabases();

        //step2 - list tables on all databases
        for(String database : databaseList) {
            // Sets the current database for the following unqualified SHOW TABLES. The two calls
            // must stay in this order, and the tables are listed only once USE has run.
            if (executeUpdateQuery("USE " + quoteIdentifier(database) + ";"))
                inventoryList.addAll(executeListTables(database));
        }
        return inventoryList;
    }

    /**
     * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`. A
     * name can then never end the quoted identifier early.
     */
    private static String quoteIdentifier(final String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    public String getCompleteConnectionUrl() {
        final StringBuilder completeUrl = new StringBuilder();

        completeUrl.append(impalaAuth.getConnectionUrl());
        switch (impalaAuth.getAuthType()) {
            case Kerberos:
                completeUrl.append(";AuthMech=1");
                completeUrl.append(";KrbRealm=" + impalaAuth.getRealm());
                completeUrl.append(";KrbHostFQDN=" + impalaAuth.getHost());
                // The Kerberos service name is taken from getUserJdbc, not from the principal used
                // for the keytab login.
                completeUrl.append(";KrbServiceName=" + impalaAuth.getUserJdbc());
                break;
            case BasicAuth:
                completeUrl.append(";AuthMech=3");
                completeUrl.append(";UID=" + impalaAuth.getUser());
                completeUrl.append(";PWD=" + impalaAuth.getPassword());
                break;
            default:
                completeUrl.append(";AuthMech=0");
        }

        // SSL
        if (impalaSecurity.getKeyStore() != null || impalaSecurity.getTrustStore() != null)
            completeUrl.append(";SSL=1");

        // Key store settings are added only when a key store is configured; the trust store block
        // below follows the same rule.
        if (impalaSecurity.getKeyStore() != null) {
            completeUrl.append(";SSLKeyStore=" + impalaSecurity.getKeyStore().getStorePath());
            completeUrl.append(";SSLKeyStorePwd=" + impalaSecurity.getKeyStore().getStorePassword());
            completeUrl.append(";SSLKeyStoreType=" + impalaSecurity.getKeyStore().getStoreType());
        }
        if (impalaSecurity.getTrustStore() != null) {
            completeUrl.append(";SSLTrustStore=" + impalaSecurity.getTrustStore().getStorePath());
            completeUrl.append(";SSLTrustStorePwd=" + impalaSecurity.getTrustStore().getStorePassword());
            completeUrl.append(";SSLTrustStoreType=" + impalaSecurity.getTrustStore().getStoreType());
        }
        completeUrl.append(";UseNativeQuery=1");
        return completeUrl.toString();
    }
}
