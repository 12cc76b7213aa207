/*
 * A HiveType that carries a length next to its base type and prints it in parentheses after the
 * base type's native name; equality and hashing use both the base type and the size.
 */
package almero.connector.hive.type;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Used for Varchar and Char; the size is printed in the native type, e.g. "VARCHAR(20)".
 */
public final class HtSized extends HiveType {
    private final int size;

    public HtSized(Type type, int size) {
        super(type);
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String nativeType() {
        // For example, a base type whose nativeType text is VARCHAR with size 20 gives
        // "VARCHAR(20)"; the size is printed as given.
        return type.nativeType + "(" + size + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtSized)) return false;
        HtSized that = (HtSized) o;
        // Because the base type takes part, two sized types with equal sizes but different base
        // types are not equal.
        return Objects.equals(type, that.type) && size == that.size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, size);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtSized.class.getSimpleName() + "[", "]")
                .add("type=" + type)
                .add("size=" + size)
                .toString();
    }
}
