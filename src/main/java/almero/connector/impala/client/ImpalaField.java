/*
 * Immutable description of one table field: its name, optional type and comment, and nullable and
 * primary-key flags.
 */
package almero.connector.impala.client;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface ImpalaField {
  String getFieldName();

  @Nullable
  String getType();

  @Nullable
  String getComment();

  boolean isNullable();

  boolean isPrimaryKey();
}
