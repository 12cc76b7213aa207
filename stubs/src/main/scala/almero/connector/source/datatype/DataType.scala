// Stand-in for the host SDK's data types: the Scala face of almero.connector.jdk.JDataType.
package almero.connector.source.datatype

import almero.connector.jdk.JDataType

import scala.jdk.CollectionConverters.*

sealed abstract class DataType(val jDataType: JDataType)

case object ByteType       extends DataType(JDataType.Byte)
case object ShortType      extends DataType(JDataType.Short)
case object IntegerType    extends DataType(JDataType.Integer)
case object LongType       extends DataType(JDataType.Long)
case object FloatType      extends DataType(JDataType.Float)
case object DoubleType     extends DataType(JDataType.Double)
case object BigDecimalType extends DataType(JDataType.BigDecimal)
case object TimestampType  extends DataType(JDataType.Timestamp)
case object DateType       extends DataType(JDataType.Date)
case object StringType     extends DataType(JDataType.String)
case object BooleanType    extends DataType(JDataType.Boolean)
case object BinaryType     extends DataType(JDataType.Binary)
case object MapType        extends DataType(JDataType.Map)
case object StructType     extends DataType(JDataType.Struct)
case object UnknownType    extends DataType(JDataType.Unknown)

object DataType {
  private val values = Vector(ByteType, ShortType, IntegerType, LongType, FloatType, DoubleType, BigDecimalType,
    TimestampType, DateType, StringType, BooleanType, BinaryType, MapType, StructType, UnknownType)

  def from(jDataType: JDataType): DataType = values.find(_.jDataType == jDataType).getOrElse(UnknownType)

  def moreGenericType(types: Seq[DataType]): DataType = from(JDataType.moreGenericType(types.map(_.jDataType).asJava))
}
