/*
 * Models Hive column types as immutable values that report their Hive spelling and a matching
 * JDataType. Plain types are shared constants holding only a Type tag, while sized, decimal,
 * array, map, struct, union and unknown types are subclasses built through the static factories.
 * parse turns a type string into a tree of these objects with the generated lexer and parser, and
 * falls back to an unknown type keeping the raw text when the grammar yields nothing.
 */
package almero.connector.hive.type;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.jetbrains.annotations.NotNull;

import almero.connector.hive.parser.HiveTypeLexer;
import almero.connector.hive.parser.HiveTypeParser;
import almero.connector.jdk.JDataType;

public class HiveType {
    // Primitives
    public static final HiveType TINYINT   = new HiveType(Type.Tinyint);
    public static final HiveType SMALLINT  = new HiveType(Type.Smallint);
    public static final HiveType INTEGER   = new HiveType(Type.Integer);
    public static final HiveType BIGINT    = new HiveType(Type.Bigint);
    public static final HiveType FLOAT     = new HiveType(Type.Float);
    public static final HiveType DOUBLE    = new HiveType(Type.Double);
    public static final HiveType TIMESTAMP = new HiveType(Type.Timestamp);
    public static final HiveType DATE      = new HiveType(Type.Date);
    public static final HiveType INTERVAL  = new HiveType(Type.Interval);
    public static final HiveType STRING    = new HiveType(Type.String);
    public static final HiveType BOOLEAN   = new HiveType(Type.Boolean);
    public static final HiveType BINARY    = new HiveType(Type.Binary);

    /**
     * Each constant pairs the keyword used in native type strings with its JDataType; Array and
     * Union carry null because HtArray and HtUnion derive theirs from member types, and Interval
     * maps to Unknown.
     */
    public enum Type {
        Tinyint ("TINYINT",   JDataType.Byte),
        Smallint("SMALLINT",  JDataType.Short),
        Integer ("INT",       JDataType.Integer),
        Bigint  ("BIGINT",    JDataType.Long),

        Float   ("FLOAT",     JDataType.Float),
        Double  ("DOUBLE",    JDataType.Double),
        Decimal ("DECIMAL",   JDataType.BigDecimal),
        Numeric ("NUMERIC",   JDataType.BigDecimal),

        Timestamp("TIMESTAMP",JDataType.Timestamp),
        Date      ("DATE",    JDataType.Date),
        Interval  ("INTERVAL",JDataType.Unknown),

        String("STRING",      JDataType.String),
        Varchar("VARCHAR",    JDataType.String),
        Char   ("CHAR",       JDataType.String),

        Boolean("BOOLEAN",    JDataType.Boolean),
        Binary ("BINARY",     JDataType.Binary),

        Array ("ARRAY",      null),
        Map   ("MAP",        JDataType.Map),
        Struct("STRUCT",     JDataType.Struct),
        Union ("UNIONTYPE",  null),

        Unknown("UNKNOWN",   JDataType.Unknown);

        final String nativeType;
        final JDataType dataType;

        Type(String nativeType, JDataType dataType) {
            this.nativeType = nativeType;
            this.dataType = dataType;
        }
    }

    protected final Type type;

    /**
     * Package-private, so outside code gets instances only from the constants, parse or the
     * factories below.
     */
    HiveType(Type type) {
        this.type = type;
    }

    public String nativeType() {
        return type.nativeType;
    }

    public JDataType dataType() {
        return type.dataType;
    }

    /**
     * True for containers and also for Unknown, so an unparsed type string counts as complex.
     */
    public final boolean isComplex() {
        return type == Type.Array || type == Type.Map || type == Type.Struct || type == Type.Union || type == Type.Unknown;
    }

    /**
     * Only arrays answer true; maps, structs and unions are complex but not multivalued.
     */
    public final boolean multivaluated() {
        return type == Type.Array;
    }

    /**
     * Comparing the tag alone suffices for the primitive constants; subclasses override to include
     * their parameters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HiveType hiveType = (HiveType) o;
        return type == hiveType.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HiveType.class.getSimpleName() + "[", "]")
                .add("type=" + type)
                .toString();
    }

    /**
     * Starts at the hiveType rule and reads the ht value that rule's actions attach to its
     * context.
     */
    public static HiveType parse(@NotNull String type) {
        Objects.requireNonNull(type);

        CodePointCharStream charStream = CharStreams.fromString(type);

        HiveTypeLexer lexer = new HiveTypeLexer(charStream);
        // Removing the default listeners, here and on the parser, keeps syntax errors from being
        // printed to the console.
        lexer.removeErrorListeners();
        CommonTokenStream tokens = new CommonTokenStream(lexer);

        HiveTypeParser parser = new HiveTypeParser(tokens);
        parser.removeErrorListeners();

        HiveType ht = parser.hiveType().ht;
        // A null result becomes an HtUnknown holding the untouched input, so its nativeType()
        // still returns the original string.
        return ht != null ? ht : new HtUnknown(type);
    }

    // Sized
    public static HiveType sized(Type type, int size) {
        return new HtSized(type, size);
    }

    public static HiveType character(int size) {
        return sized(Type.Char, size);
    }

    public static HiveType varchar(int size) {
        return sized(Type.Varchar, size);
    }

    // Number
    public static HiveType number(Type type, int precision, int scale) {
        // Precision and scale are stored unchecked; decimal(10, 2) yields a type whose
        // nativeType() is "DECIMAL(10,2)".
        return new HtNumber(type, precision, scale);
    }

    public static HiveType decimal(int precision, int scale) {
        return number(Type.Decimal, precision, scale);
    }

    public static HiveType numeric(int precision, int scale) {
        return number(Type.Numeric, precision, scale);
    }

    // Array
    public static HiveType array(HiveType elementType) {
        return new HtArray(elementType);
    }

    // Map
    public static HiveType map(HiveType keyType, HiveType valueType) {
        return new HtMap(keyType, valueType);
    }

    // Struct
    public static HiveType struct(List<HtField> fieldList) {
        return new HtStruct(fieldList);
    }

    /**
     * Arrays.asList is backed by the caller's array, so the struct sees that array's elements.
     */
    public static HiveType struct(HtField... fieldList) {
        return struct(Arrays.asList(fieldList));
    }

    // Union
    public static HiveType union(List<HiveType> typeList) {
        return new HtUnion(typeList);
    }

    // Unknown
    public static HiveType unknown(String nativeType) {
        return new HtUnknown(nativeType);
    }
}
