/*
 * Models Hive column types as a sealed hierarchy and translates each one into Hive type text or
 * into the connector's DataType. Both translations recurse through array, map and union element
 * types, so nested types are handled in one pass. Unknown types carry their raw text and return it
 * as is. Two predicates classify types as complex or multivalued.
 */
package almero.connector.hive

import almero.connector.source.datatype._

object HiveType {
  /**
   * Renders Hive type syntax recursively, e.g. ArrayHt(MapHt(StringHt, IntegerHt)) gives
   * "ARRAY<MAP<STRING,INT>>".
   */
  def nativeType(hiveType: HiveType): String =
    hiveType match {
      case TinyintHt   => "TINYINT"
      case SmallintHt  => "SMALLINT"
      case IntegerHt   => "INT"
      case BigintHt    => "BIGINT"
      case FloatHt     => "FLOAT"
      case DoubleHt    => "DOUBLE"
      case DecimalHt(precision, scale) =>
        s"DECIMAL($precision,$scale)"
      case NumericHt(precision, scale) =>
        s"NUMERIC($precision,$scale)"
      case TimestampHt => "TIMESTAMP"
      case DateHt      => "DATE"
      case IntervalHt  => "INTERVAL"
      case StringHt    => "STRING"
      case VarcharHt(length) =>
        s"VARCHAR($length)"
      case CharHt(length) =>
        s"CHAR($length)"
      case BooleanHt             => "BOOLEAN"
      case BinaryHt              => "BINARY"
      case ArrayHt(itemType) =>
        s"ARRAY<${nativeType(itemType)}>"
      case MapHt(keyType, valueType) =>
        s"MAP<${nativeType(keyType)},${nativeType(valueType)}>"
      // Struct fields are not rendered, only the bare keyword.
      case StructHt(_)           => "STRUCT"
      case UnionHt(alt) =>
        s"UNIONTYPE<${alt.map(nativeType).mkString(",")}>"
      case UnknownHt(ht)         => ht
    }

  def dataType(hiveType: HiveType): DataType =
    hiveType match {
      case TinyintHt         => ByteType
      case SmallintHt        => ShortType
      case IntegerHt         => IntegerType
      case BigintHt          => LongType
      case FloatHt           => FloatType
      case DoubleHt          => DoubleType
      case DecimalHt(_, _)   => BigDecimalType
      case NumericHt(_, _)   => BigDecimalType
      case TimestampHt       => TimestampType
      case DateHt            => DateType
      case StringHt          => StringType
      case VarcharHt(_)      => StringType
      case CharHt(_)         => StringType
      case BooleanHt         => BooleanType
      case BinaryHt          => BinaryType
      // An array maps to its item's DataType rather than to a collection type; multivaluated is
      // what marks the repetition.
      case ArrayHt(itemType) => dataType(itemType)
      case MapHt(_, _)       => MapType
      case StructHt(_)       => StructType
      // Each alternative is converted first, then moreGenericType reduces the converted list to a
      // single DataType.
      case UnionHt(alt)      => DataType.moreGenericType(alt.map(dataType))
      // Interval has no DataType counterpart here, so it is grouped with unknown types.
      case IntervalHt        => UnknownType
      case UnknownHt(_)      => UnknownType
    }

  /**
   * Unknown types count as complex, together with the nested array, map, struct and union types.
   */
  def isComplex(hiveType: HiveType): Boolean =
    hiveType match {
      case ArrayHt(_)   => true
      case MapHt(_, _)  => true
      case StructHt(_)  => true
      case UnionHt(_)   => true
      case UnknownHt(_) => true
      case _            => false
    }

  /**
   * Only arrays are multivalued; maps and unions are not.
   */
  def multivaluated(hiveType: HiveType): Boolean =
    hiveType match {
      case ArrayHt(_) => true
      case _          => false
    }
}

/**
 * Sealed, so the matches above are checked for exhaustiveness. A new subtype needs a case in
 * nativeType and dataType, while isComplex and multivaluated fall back to false by default.
 */
sealed trait HiveType

case class MapHt(keyType: HiveType, valueType: HiveType) extends HiveType

case class StructHt(fields: Seq[StructHt.Field]) extends HiveType

object StructHt {
  case class Field(name: String, valueType: HiveType)
}

// --- Numerical

case object TinyintHt extends HiveType
case object SmallintHt extends HiveType
case object IntegerHt extends HiveType
case object BigintHt extends HiveType

case object FloatHt extends HiveType
case object DoubleHt extends HiveType

/**
 * Precision and scale appear only in nativeType output; dataType maps both decimal forms to
 * BigDecimalType.
 */
case class DecimalHt(precision: Int, scale: Int) extends HiveType // * see decimal(10,0) syntax
case class NumericHt(precision: Int, scale: Int) extends HiveType // * see numeric(10,0) syntax

// --- Date and Timestamp

case object TimestampHt extends HiveType
case object DateHt extends HiveType
case object IntervalHt extends HiveType

// --- Character Strings

case object StringHt extends HiveType
/**
 * Length appears only in nativeType output; dataType treats this as StringType, like CharHt.
 */
case class VarcharHt(length: Int) extends HiveType // Variable-length character string
case class CharHt(length: Int) extends HiveType // Fixed-length character string

// --- ETC

case object BooleanHt extends HiveType

case object BinaryHt extends HiveType

// --- Complex Hive types

case class ArrayHt(itemType: HiveType) extends HiveType
/**
 * Alternatives keep their order in the UNIONTYPE<...> text.
 */
case class UnionHt(alt: Seq[HiveType]) extends HiveType

// --- Unknown Hive type, keeps the raw type text

case class UnknownHt(ht: String) extends HiveType
