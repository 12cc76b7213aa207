/*
 * Names a table by database and table name, and converts between that pair and a two-segment
 * ZeePath or SourcePath.
 */
package almero.connector.impala.client;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.commons.zeepath.InvalidZeePathException;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

@ImmutablePojo
public interface ItemRef {
    @NotNull
    String getDatabaseName();

    @NotNull
    String getTableName();

    static ItemRef of(final ZeePath zeepath) {
        final List<String> elements = ZeePaths.segments(zeepath);
        // Only paths with exactly two segments are accepted. For example, [sales, orders] gives
        // database sales and table orders, while one or three segments throw.
        if (elements.size() != 2) {
            throw new InvalidZeePathException("impala_zeepath_malformed");
        }
        return ImmutableItemRef.builder().databaseName(elements.get(0)).tableName(elements.get(1)).build();
    }

    @NotNull
    default ZeePath toZeePath() {
        return ZeePaths.zeePath(Arrays.asList(getDatabaseName(), getTableName()));
    }

    @NotNull
    default SourcePath toSourcePath() {
        return ZeePaths.sourcePath(toZeePath());
    }
}
