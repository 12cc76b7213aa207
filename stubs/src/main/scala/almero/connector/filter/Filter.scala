// Stand-in for the host SDK's item filters and their text syntax.
package almero.connector.filter

import almero.connector.config.ConfigPropertyKey
import almero.connector.source.{SourceConnectionConfigurationProperty, StringSourceConnectionConfigurationProperty}

import java.util.UUID
import java.util.regex.Pattern
import scala.util.{Failure, Success, Try}

final case class FilterKey(name: String)
object FilterKey {
  def of(name: String): FilterKey = FilterKey(name)
}

final case class FilterValue(text: String)
object FilterValue {
  def text(value: String): FilterValue = FilterValue(value)
}

final case class FilterItem(values: Map[FilterKey, FilterValue])
object FilterItem {
  def apply(values: (FilterKey, FilterValue)*): FilterItem = FilterItem(values.toMap)
}

sealed trait Filter {
  def matches(item: FilterItem): Boolean
}

object Filter {
  case object Always extends Filter { def matches(item: FilterItem): Boolean = true }
  case object Never  extends Filter { def matches(item: FilterItem): Boolean = false }

  final case class And(left: Filter, right: Filter) extends Filter {
    def matches(item: FilterItem): Boolean = left.matches(item) && right.matches(item)
  }
  final case class Or(left: Filter, right: Filter) extends Filter {
    def matches(item: FilterItem): Boolean = left.matches(item) || right.matches(item)
  }
  final case class Not(filter: Filter) extends Filter {
    def matches(item: FilterItem): Boolean = !filter.matches(item)
  }
  /** The item's value under `key` is one of `values`; an item without the key does not match. */
  final case class In(key: FilterKey, values: Set[String]) extends Filter {
    def matches(item: FilterItem): Boolean = item.values.get(key).exists(v => values(v.text))
  }
  /** The item's value under `key` matches one of the globs (`*` any text, `?` one character). */
  final case class Glob(key: FilterKey, globs: Seq[String]) extends Filter {
    private val patterns = globs.map(g => Pattern.compile(g.split("\\*", -1).map(_.split("\\?", -1).map(Pattern.quote).mkString(".")).mkString(".*")))
    def matches(item: FilterItem): Boolean = item.values.get(key).exists(v => patterns.exists(_.matcher(v.text).matches()))
  }

  def and(left: Filter, right: Filter): Filter        = And(left, right)
  def not(filter: Filter): Filter                     = Not(filter)
  def in(key: FilterKey, values: Set[String]): Filter = In(key, values)
}

/**
 * Reads a filter text, one rule a line:
 * {{{
 * include key=glob,glob
 * exclude key=glob
 * }}}
 * An item passes when it matches one include line (or there is none) and no exclude line. Blank lines
 * and lines starting with `#` are skipped; a key that is not one of the parser's keys is an error.
 */
final case class FilterParser(keys: FilterKey*) {
  private val Rule = """(include|exclude)\s+([^=\s]+)\s*=\s*(.+)""".r

  def parse(text: String): Try[Filter] = {
    val rules = text.linesIterator.map(_.trim).filter(l => l.nonEmpty && !l.startsWith("#")).toVector.map {
      case Rule(kind, key, globs) if keys.contains(FilterKey(key)) =>
        Success(kind -> (Filter.Glob(FilterKey(key), globs.split(",").map(_.trim).toVector): Filter))
      case line => Failure(new IllegalArgumentException(s"Invalid filter line '$line', keys are ${keys.map(_.name).mkString(", ")}"))
    }
    rules.collectFirst { case Failure(e) => Failure(e) }.getOrElse {
      val parsed   = rules.map(_.get)
      val includes = parsed.collect { case ("include", f) => f }
      val excludes = parsed.collect { case ("exclude", f) => f }
      val included = includes.reduceOption[Filter](Filter.Or(_, _)).getOrElse(Filter.Always)
      Success(excludes.foldLeft(included)((f, exclude) => Filter.and(f, Filter.not(exclude))))
    }
  }
}

object FilterConfiguration {
  /** The path of a file holding the filter text. */
  val filterConf: StringSourceConnectionConfigurationProperty = SourceConnectionConfigurationProperty.string(
    UUID.fromString("2b3e6f0a-7c1d-4e59-9a8b-0f4d2c6e8a11"),
    ConfigPropertyKey("filter"),
    "Filter File"
  )
}
