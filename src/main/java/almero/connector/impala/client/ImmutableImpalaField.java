package almero.connector.impala.client;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable implementation of {@link ImpalaField}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableImpalaField.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableImpalaField.copyOf()}.
 */
@Generated(from = "ImpalaField", generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableImpalaField implements ImpalaField {
  private final String fieldName;
  private final @Nullable String type;
  private final @Nullable String comment;
  private final boolean nullable;
  private final boolean primaryKey;

  private ImmutableImpalaField(
      String fieldName,
      @Nullable String type,
      @Nullable String comment,
      boolean nullable,
      boolean primaryKey) {
    this.fieldName = fieldName;
    this.type = type;
    this.comment = comment;
    this.nullable = nullable;
    this.primaryKey = primaryKey;
  }

  /**
   * @return The value of the {@code fieldName} attribute
   */
  @Override
  public String getFieldName() {
    return fieldName;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public @Nullable String getType() {
    return type;
  }

  /**
   * @return The value of the {@code comment} attribute
   */
  @Override
  public @Nullable String getComment() {
    return comment;
  }

  /**
   * @return The value of the {@code nullable} attribute
   */
  @Override
  public boolean isNullable() {
    return nullable;
  }

  /**
   * @return The value of the {@code primaryKey} attribute
   */
  @Override
  public boolean isPrimaryKey() {
    return primaryKey;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaField#getFieldName() fieldName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for fieldName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaField withFieldName(String value) {
    String newValue = Objects.requireNonNull(value, "fieldName");
    if (this.fieldName.equals(newValue)) return this;
    return new ImmutableImpalaField(newValue, this.type, this.comment, this.nullable, this.primaryKey);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link ImpalaField#getType() type} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaField withType(@Nullable String value) {
    if (Objects.equals(this.type, value)) return this;
    return new ImmutableImpalaField(this.fieldName, value, this.comment, this.nullable, this.primaryKey);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link ImpalaField#getComment() comment} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for comment (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaField withComment(@Nullable String value) {
    if (Objects.equals(this.comment, value)) return this;
    return new ImmutableImpalaField(this.fieldName, this.type, value, this.nullable, this.primaryKey);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaField#isNullable() nullable} attribute.
   * A value strict bits equality used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaField withNullable(boolean value) {
    if (this.nullable == value) return this;
    return new ImmutableImpalaField(this.fieldName, this.type, this.comment, value, this.primaryKey);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ImpalaField#isPrimaryKey() primaryKey} attribute.
   * A value strict bits equality used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for primaryKey
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaField withPrimaryKey(boolean value) {
    if (this.primaryKey == value) return this;
    return new ImmutableImpalaField(this.fieldName, this.type, this.comment, this.nullable, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableImpalaField} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableImpalaField
        && equalTo(0, (ImmutableImpalaField) another);
  }

  private boolean equalTo(int synthetic, ImmutableImpalaField another) {
    return fieldName.equals(another.fieldName)
        && Objects.equals(type, another.type)
        && Objects.equals(comment, another.comment)
        && nullable == another.nullable
        && primaryKey == another.primaryKey;
  }

  /**
   * Computes a hash code from attributes: {@code fieldName}, {@code type}, {@code comment}, {@code nullable}, {@code primaryKey}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + fieldName.hashCode();
    h += (h << 5) + Objects.hashCode(type);
    h += (h << 5) + Objects.hashCode(comment);
    h += (h << 5) + Boolean.hashCode(nullable);
    h += (h << 5) + Boolean.hashCode(primaryKey);
    return h;
  }

  /**
   * Prints the immutable value {@code ImpalaField} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ImpalaField{"
        + "fieldName=" + fieldName
        + ", type=" + type
        + ", comment=" + comment
        + ", nullable=" + nullable
        + ", primaryKey=" + primaryKey
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ImpalaField} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ImpalaField instance
   */
  public static ImmutableImpalaField copyOf(ImpalaField instance) {
    if (instance instanceof ImmutableImpalaField) {
      return (ImmutableImpalaField) instance;
    }
    return ImmutableImpalaField.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableImpalaField ImmutableImpalaField}.
   * <pre>
   * ImmutableImpalaField.builder()
   *    .fieldName(String) // required {@link ImpalaField#getFieldName() fieldName}
   *    .type(@Nullable String | null) // nullable {@link ImpalaField#getType() type}
   *    .comment(@Nullable String | null) // nullable {@link ImpalaField#getComment() comment}
   *    .nullable(boolean) // required {@link ImpalaField#isNullable() nullable}
   *    .primaryKey(boolean) // required {@link ImpalaField#isPrimaryKey() primaryKey}
   *    .build();
   * </pre>
   * @return A new ImmutableImpalaField builder
   */
  public static ImmutableImpalaField.Builder builder() {
    return new ImmutableImpalaField.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableImpalaField ImmutableImpalaField}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ImpalaField", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_FIELD_NAME = 0x1L;
    private static final long INIT_BIT_NULLABLE = 0x2L;
    private static final long INIT_BIT_PRIMARY_KEY = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String fieldName;
    private @Nullable String type;
    private @Nullable String comment;
    private boolean nullable;
    private boolean primaryKey;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ImpalaField} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ImpalaField instance) {
      Objects.requireNonNull(instance, "instance");
      this.fieldName(instance.getFieldName());
      @Nullable String typeValue = instance.getType();
      if (typeValue != null) {
        type(typeValue);
      }
      @Nullable String commentValue = instance.getComment();
      if (commentValue != null) {
        comment(commentValue);
      }
      this.nullable(instance.isNullable());
      this.primaryKey(instance.isPrimaryKey());
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaField#getFieldName() fieldName} attribute.
     * @param fieldName The value for fieldName 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder fieldName(String fieldName) {
      this.fieldName = Objects.requireNonNull(fieldName, "fieldName");
      initBits &= ~INIT_BIT_FIELD_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaField#getType() type} attribute.
     * @param type The value for type (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder type(@Nullable String type) {
      this.type = type;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaField#getComment() comment} attribute.
     * @param comment The value for comment (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder comment(@Nullable String comment) {
      this.comment = comment;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaField#isNullable() nullable} attribute.
     * @param nullable The value for nullable 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder nullable(boolean nullable) {
      this.nullable = nullable;
      initBits &= ~INIT_BIT_NULLABLE;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaField#isPrimaryKey() primaryKey} attribute.
     * @param primaryKey The value for primaryKey 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder primaryKey(boolean primaryKey) {
      this.primaryKey = primaryKey;
      initBits &= ~INIT_BIT_PRIMARY_KEY;
      return this;
    }

    /**
     * Builds a new {@link ImmutableImpalaField ImmutableImpalaField}.
     * @return An immutable instance of ImpalaField
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableImpalaField build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableImpalaField(fieldName, type, comment, nullable, primaryKey);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_FIELD_NAME) != 0) attributes.add("fieldName");
      if ((initBits & INIT_BIT_NULLABLE) != 0) attributes.add("nullable");
      if ((initBits & INIT_BIT_PRIMARY_KEY) != 0) attributes.add("primaryKey");
      return "Cannot build ImpalaField, some of required attributes are not set " + attributes;
    }
  }
}
