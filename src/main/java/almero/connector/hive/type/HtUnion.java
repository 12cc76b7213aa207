/*
 * Represents a Hive UNIONTYPE over an ordered list of member types, keeping the list reference it
 * is given.
 */
package almero.connector.hive.type;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import almero.connector.jdk.JDataType;

public final class HtUnion extends HiveType {
    private final List<HiveType> types;

    public HtUnion(List<HiveType> types) {
        super(Type.Union);
        // The list must be non-null before nativeType or dataType run; an empty list prints
        // UNIONTYPE<>.
        this.types = types;
    }

    @Override
    public String nativeType() {
        return types.stream().map(HiveType::nativeType).collect(Collectors.joining(",", "UNIONTYPE<", ">"));
    }

    @Override
    public JDataType dataType() {
        // Collects each member's JDataType in order and lets JDataType.moreGenericType pick one to
        // stand for the whole union.
        return JDataType.moreGenericType(types.stream().map(HiveType::dataType).collect(Collectors.toList()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtUnion)) return false;
        HtUnion that = (HtUnion) o;
        // List equality is order-sensitive, so UNIONTYPE<INT,STRING> and UNIONTYPE<STRING,INT> are
        // not equal.
        return Objects.equals(type, that.type) && Objects.equals(types, that.types);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, types);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtUnion.class.getSimpleName() + "[", "]")
                .add("types=" + types)
                .toString();
    }
}
