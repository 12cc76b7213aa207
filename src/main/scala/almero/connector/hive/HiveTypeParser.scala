/*
 * Turns Hive column type text into HiveType values with Scala parser combinators. Keywords match
 * in any case, and spaces between tokens are skipped. Simple types are tried first, in a fixed
 * order. Then array, map, uniontype and struct are tried, and these nest by calling hiveType
 * again. parseHiveType needs the whole text to match; on any failure it logs at debug level and
 * returns UnknownHt with the original text instead of throwing.
 */
package almero.connector.hive

import org.slf4j.LoggerFactory

import scala.util.parsing.combinator._

// Class the logger is named after
private class HiveTypeParser

object HiveTypeParser extends RegexParsers {
  private val logger = LoggerFactory.getLogger(classOf[HiveTypeParser])
  private val intToken = "\\d+".r ^^ (_.toInt)

  private val tinyintHt: Parser[HiveType] = "(?i)tinyint".r ^^ (_ => TinyintHt)

  private val smallintHt: Parser[HiveType] = "(?i)smallint".r ^^ (_ => SmallintHt)

  private val integerHt: Parser[HiveType] = "(?i)int(?:eger)?".r ^^ (_ => IntegerHt)

  private val bigintHt: Parser[HiveType] = "(?i)bigint".r ^^ (_ => BigintHt)

  private val floatHt: Parser[HiveType] = "(?i)float".r ^^ (_ => FloatHt)

  private val doubleHt: Parser[HiveType] = "(?i)double(?:\\s+precision)?".r ^^ (_ => DoubleHt)

  /**
   * Used when decimal or numeric has no parentheses: "decimal" gives DecimalHt(10, 0),
   * "decimal(5)" gives DecimalHt(5, 0), "decimal(12,2)" gives DecimalHt(12, 2).
   */
  private val defaultPrecision = 10
  private val decimalHt: Parser[HiveType] =
    "(?i)decimal".r ~ ("(" ~> intToken ~ ("," ~> intToken).? <~ ")").? ^^ {
      case _ ~ Some(precision ~ Some(scale)) => DecimalHt(precision, scale)
      case _ ~ Some(precision ~ None)        => DecimalHt(precision, scale = 0)
      case _ ~ None                          => DecimalHt(defaultPrecision, scale = 0)
    }

  private val numericHt: Parser[HiveType] =
    "(?i)numeric".r ~ ("(" ~> intToken ~ ("," ~> intToken).? <~ ")").? ^^ {
      case _ ~ Some(precision ~ Some(scale)) => NumericHt(precision, scale)
      case _ ~ Some(precision ~ None)        => NumericHt(precision, scale = 0)
      case _ ~ None                          => NumericHt(defaultPrecision, scale = 0)
    }

  private val timestampHt: Parser[HiveType] = "(?i)timestamp".r ^^ (_ => TimestampHt)

  private val dateHt: Parser[HiveType] = "(?i)date".r ^^ (_ => DateHt)

  private val intervalHt: Parser[HiveType] = "(?i)interval".r ^^ (_ => IntervalHt)

  private val stringHt: Parser[HiveType] = "(?i)string".r ^^ (_ => StringHt)

  /**
   * The length is required, so a bare "varchar" or "char" fails and ends as UnknownHt.
   */
  private val varcharHt: Parser[HiveType] =
    "(?i)varchar".r ~> ("(" ~> intToken <~ ")") ^^ (length => VarcharHt(length))

  private val charHt: Parser[HiveType] =
    "(?i)char".r ~> ("(" ~> intToken <~ ")") ^^ (length => CharHt(length))

  private val booleanHt: Parser[HiveType] = "(?i)boolean".r ^^ (_ => BooleanHt)

  private val binaryHt: Parser[HiveType] = "(?i)binary".r ^^ (_ => BinaryHt)

  private val simpleTypeParser =
    // intervalHt must come before integerHt, since the int pattern would match the "int" at the
    // start of "interval", and parseAll would then fail on the leftover text.
    intervalHt | tinyintHt | smallintHt | integerHt | bigintHt |
      floatHt | doubleHt | decimalHt | numericHt | timestampHt | dateHt |
      stringHt | varcharHt | charHt | booleanHt | binaryHt

  /**
   * A def, so its cycle with hiveType is built when parsing runs, not while the object's vals are
   * being set up.
   */
  private def arrayHt: Parser[HiveType] =
    "(?i)array".r ~> "<" ~> hiveType <~ ">" ^^ (itemType => ArrayHt(itemType))

  private def mapHt: Parser[HiveType] =
    "(?i)map".r ~> "<" ~> (hiveType ~ ("," ~> hiveType)) <~ ">" ^^ { case keyType ~ valueType => MapHt(keyType, valueType) }

  private def unionHt: Parser[HiveType] =
    "(?i)uniontype".r ~> "<" ~> (hiveType ~ ("," ~> hiveType).*) <~ ">" ^^ {
      // The first member is required, so an empty uniontype<> fails.
      case head ~ tail => UnionHt(head :: tail)
    }

  /**
   * Takes a plain identifier, or a backquoted one with each doubled backtick turned into one:
   * "`a``b`" gives a`b.
   */
  private val columnName: Parser[String] = {
    "[A-Za-z0-9][_A-Za-z0-9]*".r | ("`" ~> "(?:``|[^`])+".r <~ "`" ^^ (id => id.replaceAll("``", "`")))
  }

  private def structHtField: Parser[StructHt.Field] =
    (columnName <~ ":") ~ hiveType ^^ { case colName ~ colType => StructHt.Field(colName, colType) }

  private def structHt: Parser[HiveType] = {
    "(?i)struct".r ~> "<" ~> (structHtField ~ ("," ~> structHtField).*) <~ ">" ^^ {
      case head ~ tail => StructHt(head :: tail)
    }
  }

  private def hiveType: Parser[HiveType] =
    simpleTypeParser | arrayHt | mapHt | unionHt | structHt

  def parseHiveType(text: String): HiveType =
    parseAll(hiveType, text) match {
      case Success(result, _) => result
      case NoSuccess(msg, _) =>
        logger.debug("HiveType Parsing failed: " + msg)
        UnknownHt(text)
    }
}
