/*
 * Represents a parameterised numeric type, DECIMAL or NUMERIC when built through the factories,
 * carrying precision and scale beside its Type tag.
 */
package almero.connector.hive.type;

import java.util.Objects;
import java.util.StringJoiner;

import almero.connector.jdk.JDataType;

public final class HtNumber extends HiveType {
    private final int precision;
    private final int scale;

    public HtNumber(Type type, int precision, int scale) {
        super(type);
        this.precision = precision;
        this.scale = scale;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String nativeType() {
        // Always prints both parameters, so numeric(12, 0) gives NUMERIC(12,0) rather than the
        // bare keyword.
        return type.nativeType + "(" + precision + "," + scale + ")";
    }

    @Override
    public JDataType dataType() {
        return type.dataType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HtNumber)) return false;
        HtNumber that = (HtNumber) o;
        // Precision and scale both take part, so DECIMAL(10,2) and DECIMAL(10,3) differ, as do
        // DECIMAL and NUMERIC with equal numbers.
        return Objects.equals(type, that.type) && precision == that.precision && scale == that.scale;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, precision, scale);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HtNumber.class.getSimpleName() + "[", "]")
                .add("type=" + type)
                .add("precision=" + precision)
                .add("scale=" + scale)
                .toString();
    }
}
