// Stand-in for the host SDK's source model (paths, items, properties, form): written from the plug-in's calls.
package almero.connector.source

import almero.connector.config.ConfigPropertyKey
import almero.connector.source.datatype.DataType

import java.time.Instant
import java.util.UUID
import scala.util.{Failure, Success, Try}

/** One segment of a path; `/` and `\` are escaped with `\` in the escaped form. */
final case class ZeePathPart(value: String) {
  def escapedValue: String = value.replace("\\", "\\\\").replace("/", "\\/")
}

final class ZeePath private (val parts: Vector[ZeePathPart]) {
  def value: String        = parts.map(_.value).mkString("/", "/", "")
  def escapedValue: String = parts.map(_.escapedValue).mkString("/", "/", "")

  override def equals(other: Any): Boolean = other match {
    case that: ZeePath => parts == that.parts
    case _             => false
  }
  override def hashCode: Int       = parts.hashCode
  override def toString: String    = escapedValue
}

object ZeePath {
  def from(segments: Seq[String]): Try[ZeePath] =
    if (segments.isEmpty || segments.exists(s => s == null || s.isEmpty))
      Failure(new IllegalArgumentException(s"Invalid path segments: ${segments.mkString("[", ", ", "]")}"))
    else Success(new ZeePath(segments.map(ZeePathPart(_)).toVector))

  /** Parses an escaped path such as `/a/b\/c`; the leading slash is optional. */
  def from(path: String): Try[ZeePath] = {
    val segments = Vector.newBuilder[String]
    val current  = new StringBuilder
    var escaped  = false
    path.stripPrefix("/").foreach { c =>
      if (escaped) { current.append(c); escaped = false }
      else if (c == '\\') escaped = true
      else if (c == '/') { segments += current.toString; current.clear() }
      else current.append(c)
    }
    segments += current.toString
    from(segments.result())
  }

  def unapplySeq(path: ZeePath): Option[Seq[String]] = Some(path.parts.map(_.value))
}

final case class SourcePath(path: ZeePath, label: Option[String])

object SourcePath {
  def apply(path: Try[ZeePath]): Try[SourcePath]                = path.map(SourcePath(_, None))
  def apply(path: Try[ZeePath], label: String): Try[SourcePath] = path.map(SourcePath(_, Some(label)))
}

final case class SourceItemName(value: String)

final case class SourceDescription(text: String)

object SourceDescription {
  def from(text: Option[String]): Option[SourceDescription] = text.filter(_.nonEmpty).map(SourceDescription(_))
}

final case class InternItemReference(path: ZeePath)

sealed trait SourceItem {
  def name: SourceItemName
  def nativePath: ZeePath
  def description: Option[SourceDescription]
  def properties: PropertyValues
  def inputs: Seq[InternItemReference]
  def outputs: Seq[InternItemReference]
}

final case class SourceDataset(
    name: SourceItemName,
    path: ZeePath,
    fields: Seq[SourceField],
    properties: PropertyValues,
    primaryKey: Seq[String],
    inputs: Seq[InternItemReference],
    outputs: Seq[InternItemReference],
    description: Option[SourceDescription] = None
) extends SourceItem {
  def nativePath: ZeePath = path
}

final case class SourceProcess(
    name: SourceItemName,
    description: Option[SourceDescription],
    path: ZeePath,
    properties: PropertyValues,
    inputs: Seq[InternItemReference],
    outputs: Seq[InternItemReference],
    internLastUpdate: Instant
) extends SourceItem {
  def nativePath: ZeePath = path
}

final case class SourceField(
    name: SourceItemName,
    dataType: DataType,
    nativeType: String,
    position: Int,
    key: SourceField.Key,
    multivaluated: Boolean,
    description: Option[SourceDescription],
    nullable: Boolean = true
)

object SourceField {
  final case class Key(value: String, aliases: Seq[String])
  object Key {
    def of(value: String, aliases: Seq[String]): Key = Key(value, aliases)
  }
}

final case class ConnectorId(name: String)

sealed abstract class ConnectorType
case object DatasetType extends ConnectorType
object ConnectorType {
  def dataset(): ConnectorType = DatasetType
}

// --- Properties: connection settings and technical metadata

final case class SourcePropertyId(value: UUID)
object SourcePropertyId {
  def propertyIdFromUUID(uuid: UUID): SourcePropertyId = SourcePropertyId(uuid)
}

/** A typed property; `T` is the type of its value in [[PropertyValues]]. */
trait SourceProperty[T] {
  def id: SourcePropertyId
  def name: String
}

sealed abstract class SourceConnectionConfigurationProperty[T] extends SourceProperty[T] {
  def key: ConfigPropertyKey
  def required: Boolean
  /** Converts the text of a setting into the property's value. */
  def parse(text: String): T
}

final case class StringSourceConnectionConfigurationProperty(id: SourcePropertyId, key: ConfigPropertyKey, name: String, required: Boolean)
    extends SourceConnectionConfigurationProperty[String] {
  def parse(text: String): String = text
}

final case class PasswordSourceConnectionConfigurationProperty(id: SourcePropertyId, key: ConfigPropertyKey, name: String, required: Boolean)
    extends SourceConnectionConfigurationProperty[String] {
  def parse(text: String): String = text
}

final case class NumberSourceConnectionConfigurationProperty(id: SourcePropertyId, key: ConfigPropertyKey, name: String, required: Boolean)
    extends SourceConnectionConfigurationProperty[Int] {
  def parse(text: String): Int = text.trim.toInt
}

object SourceConnectionConfigurationProperty {
  def string(id: UUID, key: ConfigPropertyKey, name: String): StringSourceConnectionConfigurationProperty =
    StringSourceConnectionConfigurationProperty(SourcePropertyId(id), key, name, required = false)
  def requiredString(id: UUID, key: ConfigPropertyKey, name: String): StringSourceConnectionConfigurationProperty =
    StringSourceConnectionConfigurationProperty(SourcePropertyId(id), key, name, required = true)
  def password(id: UUID, key: ConfigPropertyKey, name: String): PasswordSourceConnectionConfigurationProperty =
    PasswordSourceConnectionConfigurationProperty(SourcePropertyId(id), key, name, required = false)
  def requiredPassword(id: UUID, key: ConfigPropertyKey, name: String): PasswordSourceConnectionConfigurationProperty =
    PasswordSourceConnectionConfigurationProperty(SourcePropertyId(id), key, name, required = true)
  def number(id: UUID, key: ConfigPropertyKey, name: String): NumberSourceConnectionConfigurationProperty =
    NumberSourceConnectionConfigurationProperty(SourcePropertyId(id), key, name, required = false)
}

final case class StringSourceTechnicalMetadata(id: SourcePropertyId, name: String, required: Boolean) extends SourceProperty[String]

object SourceTechnicalMetadata {
  def string(id: SourcePropertyId, displayName: String): StringSourceTechnicalMetadata =
    StringSourceTechnicalMetadata(id, displayName, required = false)
  def string(id: UUID, displayName: String): StringSourceTechnicalMetadata = string(SourcePropertyId(id), displayName)
  def requiredString(id: SourcePropertyId, displayName: String): StringSourceTechnicalMetadata =
    StringSourceTechnicalMetadata(id, displayName, required = true)
}

final case class SourcePropertyValue(value: Any)

/** Values keyed by their property; a look-up gives the property's value type. */
final class PropertyValues private (val values: Map[SourceProperty[?], SourcePropertyValue]) {
  def apply[T](property: SourceProperty[T]): Option[T] = values.get(property).map(_.value.asInstanceOf[T])
  override def toString: String = values.map { case (p, v) => s"${p.name}=${v.value}" }.mkString("{", ", ", "}")
}

object PropertyValues {
  def from(values: Map[? <: SourceProperty[?], SourcePropertyValue]): PropertyValues =
    new PropertyValues(values.map { case (property, value) => (property: SourceProperty[?]) -> value })
}

// --- The connection form

final case class SourceSection(displayName: String, properties: Seq[SourceConnectionConfigurationProperty[?]])

object SourceSection {
  def apply(displayName: String, properties: SourceConnectionConfigurationProperty[?]*)(implicit d: DummyImplicit): SourceSection =
    new SourceSection(displayName, properties)
}

final case class SourcePropertyForm(id: UUID, name: String, sections: Seq[SourceSection])
