/*
 * Pairs a non-null name with its HiveType as one member of a struct; equality and hashing cover
 * both the name and the type, so two fields match only when both parts match.
 */
package almero.connector.hive.type;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * One named field of a struct.
 */
public final class HtField {
    private final String name;
    private final HiveType type;

    public HtField(String name, HiveType type) {
        // Both values are checked here, so getName and getType never return null.
        this.name = Objects.requireNonNull(name);
        this.type = Objects.requireNonNull(type);
    }

    public String getName() {
        return name;
    }

    public HiveType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, and because the class is final no subclass can break
        // symmetry.
        if (!(o instanceof HtField)) return false;
        HtField that = (HtField) o;
        return Objects.equals(name, that.name) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtField.class.getSimpleName() + "[", "]")
                .add("name='" + name + "'")
                .add("type=" + type)
                .toString();
    }
}
