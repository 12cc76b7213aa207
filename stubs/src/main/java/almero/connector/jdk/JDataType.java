// Stand-in for the host SDK's Java data types.
package almero.connector.jdk;

import java.util.List;

public enum JDataType {
    Byte, Short, Integer, Long, Float, Double, BigDecimal, Timestamp, Date, String, Boolean, Binary, Map, Struct, Unknown;

    /**
     * The one type that holds every given value: the type itself when all agree, the widest one among
     * numbers (any floating type with other numbers gives Double, BigDecimal wins over all), else Unknown.
     */
    public static JDataType moreGenericType(List<JDataType> types) {
        JDataType result = null;
        for (JDataType type : types) {
            if (type == null) return Unknown;
            result = result == null ? type : widen(result, type);
        }
        return result == null ? Unknown : result;
    }

    private static JDataType widen(JDataType a, JDataType b) {
        if (a == b) return a;
        if (!a.isNumber() || !b.isNumber()) return Unknown;
        if (a == BigDecimal || b == BigDecimal) return BigDecimal;
        if (a.isFloating() || b.isFloating()) return Double;
        return a.ordinal() > b.ordinal() ? a : b;
    }

    private boolean isNumber() {
        return ordinal() <= BigDecimal.ordinal();
    }

    private boolean isFloating() {
        return this == Float || this == Double;
    }
}
