/*
 * Holds one DESCRIBE row as ImpalaClient reads it. nonEmpty is true when the name, type or comment
 * is non-empty, so a row with all three set to "" gives false.
 */
package almero.connector.impala.client;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface MetadataQueryResult {
    String getName();

    String getType();

    String getComment();

    boolean isNullable();

    boolean isPrimaryKey();

    @NotNull
    default boolean nonEmpty() {
        return !getName().isEmpty() || !getType().isEmpty() || !getComment().isEmpty();
    }
}
