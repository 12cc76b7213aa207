/*
 * Immutable table attributes, each of them optional: owner, creation time, location, table type,
 * description and source database.
 */
package almero.connector.impala.client;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface ImpalaTable {
    @Nullable
    String getOwner();

    @Nullable
    String getCreateTime();

    @Nullable
    String getLocation();

    @Nullable
    String getTableType();

    @Nullable
    String getDescription();

    @Nullable
    String getDatabaseSource();
}
