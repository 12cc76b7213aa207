/*
 * Wraps a single non-null element type as a Hive ARRAY; the element drives both the printed name
 * and the data type.
 */
package almero.connector.hive.type;

import java.util.Objects;
import java.util.StringJoiner;

import almero.connector.jdk.JDataType;

public final class HtArray extends HiveType {
    private final HiveType elementType;

    public HtArray(HiveType elementType) {
        super(Type.Array);
        this.elementType = Objects.requireNonNull(elementType);
    }

    public HiveType getElementType() {
        return elementType;
    }

    @Override
    public String nativeType() {
        // Nests the element's own spelling, so array(map(STRING, INTEGER)) prints as
        // ARRAY<MAP<STRING,INT>>.
        return "ARRAY<" + elementType.nativeType() + ">";
    }

    @Override
    public JDataType dataType() {
        // Reports the element's JDataType rather than a container type; callers tell arrays apart
        // through multivaluated().
        return elementType.dataType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtArray)) return false;
        HtArray that = (HtArray) o;
        return Objects.equals(type, that.type) && Objects.equals(elementType, that.elementType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, elementType);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtArray.class.getSimpleName() + "[", "]")
                .add("elementType=" + elementType)
                .toString();
    }
}
