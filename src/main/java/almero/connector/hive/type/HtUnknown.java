/*
 * Keeps a type string that has no structured model, as produced by parse when the grammar yields
 * no type, and echoes it back unchanged.
 */
package almero.connector.hive.type;

import java.util.Objects;
import java.util.StringJoiner;

import almero.connector.jdk.JDataType;

public final class HtUnknown extends HiveType {
    private final String nativeType;

    public HtUnknown(String nativeType) {
        super(Type.Unknown);
        this.nativeType = nativeType;
    }

    @Override
    public String nativeType() {
        return nativeType;
    }

    @Override
    public JDataType dataType() {
        // Always Unknown, and isComplex() in the base class is true for this tag.
        return JDataType.Unknown;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtUnknown)) return false;
        HtUnknown that = (HtUnknown) o;
        // Equality is by exact text, so two unknowns whose strings differ only in case or spacing
        // are not equal.
        return Objects.equals(type, that.type) && Objects.equals(nativeType, that.nativeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, nativeType);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtUnknown.class.getSimpleName() + "[", "]")
                .add("nativeType='" + nativeType + "'")
                .toString();
    }
}
