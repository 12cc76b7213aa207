/*
 * Holds a Hive MAP's key and value types, both required non-null, and prints them in
 * MAP<key,value> form.
 */
package almero.connector.hive.type;

import java.util.Objects;
import java.util.StringJoiner;

import almero.connector.jdk.JDataType;

public final class HtMap extends HiveType {
    private final HiveType keyType;
    private final HiveType valueType;

    public HtMap(HiveType keyType, HiveType valueType) {
        super(Type.Map);
        this.keyType = Objects.requireNonNull(keyType);
        this.valueType = Objects.requireNonNull(valueType);
    }

    public HiveType getKeyType() {
        return keyType;
    }

    public HiveType getValueType() {
        return valueType;
    }

    @Override
    public String nativeType() {
        // No space follows the comma: map(STRING, INTEGER) prints MAP<STRING,INT>, and nested
        // types expand recursively.
        return "MAP<" + keyType.nativeType() + "," + valueType.nativeType() + ">";
    }

    @Override
    public JDataType dataType() {
        // Always JDataType.Map whatever the key and value types, unlike HtArray, which reports its
        // element's type.
        return JDataType.Map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtMap)) return false;
        HtMap that = (HtMap) o;
        // Key and value types are compared through their own equals, so nested types are compared
        // deeply.
        return Objects.equals(type, that.type) && Objects.equals(keyType, that.keyType) && Objects.equals(valueType, that.valueType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, keyType, valueType);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtMap.class.getSimpleName() + "[", "]")
                .add("keyType=" + keyType)
                .add("valueType=" + valueType)
                .toString();
    }
}
