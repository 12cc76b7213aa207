package almero.connector.impala.client;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;

/**
 * Immutable implementation of {@link ImpalaSecurity}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableImpalaSecurity.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableImpalaSecurity.copyOf()}.
 */
@Generated(from = "ImpalaSecurity", generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableImpalaSecurity implements ImpalaSecurity {
  private final @Nullable KeyStoreConfig keyStore;
  private final @Nullable TrustStoreConfig trustStore;

  private ImmutableImpalaSecurity(
      @Nullable KeyStoreConfig keyStore,
      @Nullable TrustStoreConfig trustStore) {
    this.keyStore = keyStore;
    this.trustStore = trustStore;
  }

  /**
   * @return The value of the {@code keyStore} attribute
   */
  @Override
  public @Nullable KeyStoreConfig getKeyStore() {
    return keyStore;
  }

  /**
   * @return The value of the {@code trustStore} attribute
   */
  @Override
  public @Nullable TrustStoreConfig getTrustStore() {
    return trustStore;
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link ImpalaSecurity#getKeyStore() keyStore} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keyStore (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaSecurity withKeyStore(@Nullable KeyStoreConfig value) {
    if (this.keyStore == value) return this;
    return new ImmutableImpalaSecurity(value, this.trustStore);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link ImpalaSecurity#getTrustStore() trustStore} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trustStore (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableImpalaSecurity withTrustStore(@Nullable TrustStoreConfig value) {
    if (this.trustStore == value) return this;
    return new ImmutableImpalaSecurity(this.keyStore, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableImpalaSecurity} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableImpalaSecurity
        && equalTo(0, (ImmutableImpalaSecurity) another);
  }

  private boolean equalTo(int synthetic, ImmutableImpalaSecurity another) {
    return Objects.equals(keyStore, another.keyStore)
        && Objects.equals(trustStore, another.trustStore);
  }

  /**
   * Computes a hash code from attributes: {@code keyStore}, {@code trustStore}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(keyStore);
    h += (h << 5) + Objects.hashCode(trustStore);
    return h;
  }

  /**
   * Prints the immutable value {@code ImpalaSecurity} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ImpalaSecurity{"
        + "keyStore=" + keyStore
        + ", trustStore=" + trustStore
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ImpalaSecurity} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ImpalaSecurity instance
   */
  public static ImmutableImpalaSecurity copyOf(ImpalaSecurity instance) {
    if (instance instanceof ImmutableImpalaSecurity) {
      return (ImmutableImpalaSecurity) instance;
    }
    return ImmutableImpalaSecurity.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableImpalaSecurity ImmutableImpalaSecurity}.
   * <pre>
   * ImmutableImpalaSecurity.builder()
   *    .keyStore(@Nullable almero.connector.commons.api.KeyStoreConfig | null) // nullable {@link ImpalaSecurity#getKeyStore() keyStore}
   *    .trustStore(@Nullable almero.connector.commons.api.TrustStoreConfig | null) // nullable {@link ImpalaSecurity#getTrustStore() trustStore}
   *    .build();
   * </pre>
   * @return A new ImmutableImpalaSecurity builder
   */
  public static ImmutableImpalaSecurity.Builder builder() {
    return new ImmutableImpalaSecurity.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableImpalaSecurity ImmutableImpalaSecurity}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ImpalaSecurity", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable KeyStoreConfig keyStore;
    private @Nullable TrustStoreConfig trustStore;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ImpalaSecurity} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ImpalaSecurity instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable KeyStoreConfig keyStoreValue = instance.getKeyStore();
      if (keyStoreValue != null) {
        keyStore(keyStoreValue);
      }
      @Nullable TrustStoreConfig trustStoreValue = instance.getTrustStore();
      if (trustStoreValue != null) {
        trustStore(trustStoreValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaSecurity#getKeyStore() keyStore} attribute.
     * @param keyStore The value for keyStore (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder keyStore(@Nullable KeyStoreConfig keyStore) {
      this.keyStore = keyStore;
      return this;
    }

    /**
     * Initializes the value for the {@link ImpalaSecurity#getTrustStore() trustStore} attribute.
     * @param trustStore The value for trustStore (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder trustStore(@Nullable TrustStoreConfig trustStore) {
      this.trustStore = trustStore;
      return this;
    }

    /**
     * Builds a new {@link ImmutableImpalaSecurity ImmutableImpalaSecurity}.
     * @return An immutable instance of ImpalaSecurity
     */
    public ImmutableImpalaSecurity build() {
      return new ImmutableImpalaSecurity(keyStore, trustStore);
    }
  }
}
