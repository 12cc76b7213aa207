package almero.connector.hive

// --- Numerical

case object TinyintHt extends HiveType
case object SmallintHt extends HiveType
case object IntegerHt extends HiveType
case object BigintHt extends HiveType

case object FloatHt extends HiveType
case object DoubleHt extends HiveType

case class DecimalHt(precision: Int, scale: Int) extends HiveType // * see decimal(10,0) syntax
/**
 * Separate from DecimalHt, so numeric(10,0) never equals decimal(10,0), since case class equality
 * also compares the class.
 */
case class NumericHt(precision: Int, scale: Int) extends HiveType // * see numeric(10,0) syntax

// --- Date and Timestamp

case object TimestampHt extends HiveType
case object DateHt extends HiveType
case object IntervalHt extends HiveType

// --- Character Strings

case object StringHt extends HiveType
case class VarcharHt(length: Int) extends HiveType // Variable-length character string
case class CharHt(length: Int) extends HiveType // Fixed-length character string

// --- ETC

case object BooleanHt extends HiveType

case object BinaryHt extends HiveType

// --- Complex Hive types

case class ArrayHt(itemType: HiveType) extends HiveType
/**
 * Alternatives keep their order, and Seq equality depends on order, so the same types listed
 * differently give unequal unions.
 */
case class UnionHt(alt: Seq[HiveType]) extends HiveType

// --- Unknown Hive type, keeps the raw type text

case class UnknownHt(ht: String) extends HiveType
