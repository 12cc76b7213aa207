/*
 * A struct HiveType made of an ordered list of named fields, printed as name:type pairs in list
 * order; each field's type is rendered by its own nativeType, so nested types print recursively.
 */
package almero.connector.hive.type;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

public final class HtStruct extends HiveType {
    private final List<HtField> fields;

    public HtStruct(List<HtField> fields) {
        super(Type.Struct);
        // The list is kept as passed, not copied, so the caller's later changes show up in
        // nativeType, equals and hashCode.
        this.fields = Objects.requireNonNull(fields);
    }

    public List<HtField> getFields() {
        return fields;
    }

    /**
     * An empty field list gives "STRUCT<>", and names are printed without quoting.
     */
    @Override
    public String nativeType() {
        // Fields keep their order, e.g. "STRUCT<a:INT,b:STRING>".
        return fields.stream().map(f -> f.getName() + ":" + f.getType().nativeType()).collect(Collectors.joining(",", "STRUCT<", ">"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtStruct)) return false;
        HtStruct that = (HtStruct) o;
        // Field order counts, so the same fields in another order are not equal.
        return Objects.equals(type, that.type) && Objects.equals(fields, that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, fields);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtStruct.class.getSimpleName() + "[", "]")
                .add("fields=" + fields)
                .toString();
    }
}
