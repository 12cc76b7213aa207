package almero.connector.impala.client;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable implementation of {@link ImpalaTable}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableImpalaTable.builder()}.
 */
@Generated(from = "ImpalaTable", generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableImpalaTable implements ImpalaTable {
  private final @Nullable String owner;
  private final @Nullable String createTime;
  private final @Nullable String location;
  private final @Nullable String tableType;
  private final @Nullable String description;
  private final @Nullable String databaseSource;

  private ImmutableImpalaTable(
      @Nullable String owner,
      @Nullable String createTime,
      @Nullable String location,
      @Nullable String tableType,
      @Nullable String description,
      @Nullable String databaseSource) {
    this.owner = owner;
    this.createTime = createTime;
    this.location = location;
    this.tableType = tableType;
    this.description = description;
    this.databaseSource = databaseSource;
  }

  /**
   * @return The value of the {@code owner} attribute
   */
  @Override
  public @Nullable String getOwner() {
    return owner;
  }

  /**
   * @return The value of the {@code createTime} attribute
   */
  @Override
  public @Nullable String getCreateTime() {
    return createTime;
  }

  /**
   * @return The value of the {@code location} attribute
   */
  @Override
  public @Nullable String getLocation() {
    return location;
  }

  /**
   * @return The value of the {@code tableType} attribute
   */
  @Override
  public @Nullable String getTableType() {
    return tableType;
  }

  /**
   * @return The value of the {@code description} attribute
   */
  @Override
  public @Nullable String getDescription() {
    return description;
  }

  @Override
  public @Nullable String getDatabaseSource() {
    return databaseSource;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaTable#getOwner() owner} attribute (can be {@code null}).
   * An equals check is used to prevent copying if the value is the same.
   * @param value A new value for owner
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaTable withOwner(@Nullable String value) {
    if (Objects.equals(this.owner, value)) return this;
    return new ImmutableImpalaTable(value, this.createTime, this.location, this.tableType, this.description, this.databaseSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaTable#getCreateTime() createTime} attribute (can be {@code null}).
   * An equals check is used to prevent copying if the value is the same.
   * @param value A new value for createTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaTable withCreateTime(@Nullable String value) {
    if (Objects.equals(this.createTime, value)) return this;
    return new ImmutableImpalaTable(this.owner, value, this.location, this.tableType, this.description, this.databaseSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaTable#getLocation() location} attribute (can be {@code null}).
   * An equals check is used to prevent copying if the value is the same.
   * @param value A new value for location
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaTable withLocation(@Nullable String value) {
    if (Objects.equals(this.location, value)) return this;
    return new ImmutableImpalaTable(this.owner, this.createTime, value, this.tableType, this.description, this.databaseSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaTable#getTableType() tableType} attribute (can be {@code null}).
   * An equals check is used to prevent copying if the value is the same.
   * @param value A new value for tableType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaTable withTableType(@Nullable String value) {
    if (Objects.equals(this.tableType, value)) return this;
    return new ImmutableImpalaTable(this.owner, this.createTime, this.location, value, this.description, this.databaseSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaTable#getDescription() description} attribute (can be {@code null}).
   * An equals check is used to prevent copying if the value is the same.
   * @param value A new value for description
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaTable withDescription(@Nullable String value) {
    if (Objects.equals(this.description, value)) return this;
    return new ImmutableImpalaTable(this.owner, this.createTime, this.location, this.tableType, value, this.databaseSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaTable#getDatabaseSource() databaseSource} attribute (can be {@code null}).
   * An equals check is used to prevent copying if the value is the same.
   * @param value A new value for databaseSource
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaTable withDatabaseSource(@Nullable String value) {
    if (Objects.equals(this.databaseSource, value)) return this;
    return new ImmutableImpalaTable(this.owner, this.createTime, this.location, this.tableType, this.description, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableImpalaTable} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableImpalaTable
        && equalTo(0, (ImmutableImpalaTable) another);
  }

  private boolean equalTo(int synthetic, ImmutableImpalaTable another) {
    return Objects.equals(owner, another.owner)
        && Objects.equals(createTime, another.createTime)
        && Objects.equals(location, another.location)
        && Objects.equals(tableType, another.tableType)
        && Objects.equals(description, another.description)
        && Objects.equals(databaseSource, another.databaseSource);
  }

  /**
   * Computes a hash code from attributes: {@code owner}, {@code createTime}, {@code location}, {@code tableType}, {@code description}, {@code databaseSource}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(owner);
    h += (h << 5) + Objects.hashCode(createTime);
    h += (h << 5) + Objects.hashCode(location);
    h += (h << 5) + Objects.hashCode(tableType);
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + Objects.hashCode(databaseSource);
    return h;
  }

  /**
   * Prints the immutable value {@code ImpalaTable} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ImpalaTable{"
        + "owner=" + owner
        + ", createTime=" + createTime
        + ", location=" + location
        + ", tableType=" + tableType
        + ", description=" + description
        + ", databaseSource=" + databaseSource
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ImpalaTable} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ImpalaTable instance
   */
  public static ImmutableImpalaTable copyOf(ImpalaTable instance) {
    if (instance instanceof ImmutableImpalaTable) {
      return (ImmutableImpalaTable) instance;
    }
    return ImmutableImpalaTable.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableImpalaTable ImmutableImpalaTable}.
   * <pre>
   * ImmutableImpalaTable.builder()
   *    .owner(String | null) // nullable {@link ImpalaTable#getOwner() owner}
   *    .createTime(String | null) // nullable {@link ImpalaTable#getCreateTime() createTime}
   *    .location(String | null) // nullable {@link ImpalaTable#getLocation() location}
   *    .tableType(String | null) // nullable {@link ImpalaTable#getTableType() tableType}
   *    .description(String | null) // nullable {@link ImpalaTable#getDescription() description}
   *    .databaseSource(String | null) // nullable {@link ImpalaTable#getDatabaseSource() databaseSource}
   *    .build();
   * </pre>
   * @return A new ImmutableImpalaTable builder
   */
  public static ImmutableImpalaTable.Builder builder() {
    return new ImmutableImpalaTable.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableImpalaTable ImmutableImpalaTable}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ImpalaTable", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {

    private @javax.annotation.Nullable String owner;
    private @javax.annotation.Nullable String createTime;
    private @javax.annotation.Nullable String location;
    private @javax.annotation.Nullable String tableType;
    private @javax.annotation.Nullable String description;
    private @javax.annotation.Nullable String databaseSource;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ImpalaTable} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ImpalaTable instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String ownerValue = instance.getOwner();
      if (ownerValue != null) {
        owner(ownerValue);
      }
      @Nullable String createTimeValue = instance.getCreateTime();
      if (createTimeValue != null) {
        createTime(createTimeValue);
      }
      @Nullable String locationValue = instance.getLocation();
      if (locationValue != null) {
        location(locationValue);
      }
      @Nullable String tableTypeValue = instance.getTableType();
      if (tableTypeValue != null) {
        tableType(tableTypeValue);
      }
      @Nullable String descriptionValue = instance.getDescription();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      @Nullable String databaseSourceValue = instance.getDatabaseSource();
      if (databaseSourceValue != null) {
        databaseSource(databaseSourceValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaTable#getOwner() owner} attribute.
     * @param owner The value for owner (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder owner(@Nullable String owner) {
      this.owner = owner;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaTable#getCreateTime() createTime} attribute.
     * @param createTime The value for createTime (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder createTime(@Nullable String createTime) {
      this.createTime = createTime;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaTable#getLocation() location} attribute.
     * @param location The value for location (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder location(@Nullable String location) {
      this.location = location;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaTable#getTableType() tableType} attribute.
     * @param tableType The value for tableType (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder tableType(@Nullable String tableType) {
      this.tableType = tableType;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaTable#getDescription() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaTable#getDatabaseSource() databaseSource} attribute.
     * @param databaseSource The value for databaseSource (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder databaseSource(@Nullable String databaseSource) {
      this.databaseSource = databaseSource;
      return this;
    }

    /**
     * Builds a new {@link ImmutableImpalaTable ImmutableImpalaTable}.
     * @return An immutable instance of ImpalaTable
     */
    public ImmutableImpalaTable build() {
      return new ImmutableImpalaTable(owner, createTime, location, tableType, description, databaseSource);
    }
  }
}
