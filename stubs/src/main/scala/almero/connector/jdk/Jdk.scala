// Stand-in for the host SDK's Java-facing API: builders, base classes and a property map.
package almero.connector.jdk

import almero.connector.config.ConfigPropertyKey
import almero.connector.source.*
import almero.connector.source.datatype.DataType
import almero.connector.spi.*

import java.util.{Optional, UUID, Iterator => JIterator, List => JList}
import scala.jdk.CollectionConverters.*
import scala.util.Try

/** Property values as Java code reads and writes them. */
final class PropertyValueMap(private var values: PropertyValues) {
  def get[T](property: SourceProperty[T]): Optional[T] = Optional.ofNullable(values(property).getOrElse(null.asInstanceOf[T]))

  /** Adds a value; a null value is left out. */
  def put[T](property: SourceProperty[T], value: T): PropertyValueMap = {
    if (value != null) values = PropertyValues.from(values.values + (property -> SourcePropertyValue(value)))
    this
  }

  def toPropertyValues: PropertyValues = values
}

object PropertyValueMap {
  def create(): PropertyValueMap = new PropertyValueMap(PropertyValues.from(Map.empty))
}

abstract class JConnectorFactory extends DatastorageConnectorFactory {
  def newConnector(configuration: PropertyValueMap, name: String): DatastorageConnector

  override def newConnector(connection: PropertyValues, name: String): Try[DatastorageConnector] =
    Try(newConnector(new PropertyValueMap(connection), name))
}

abstract class JDatasetCollect extends DatasetCollect {
  def doInventory(): JIterator[SourcePath]
  def doExtractItems(path: ZeePath): java.lang.Iterable[SourceItem]

  override def inventory(): Try[Iterator[SourcePath]]                 = Try(doInventory().asScala)
  override def extractItems(path: ZeePath): Try[Iterable[SourceItem]] = Try(doExtractItems(path).asScala)
}

object ConnectorBuilders {
  def stringConfig(id: UUID, key: ConfigPropertyKey, name: String): StringSourceConnectionConfigurationProperty =
    SourceConnectionConfigurationProperty.string(id, key, name)
  def requiredStringConfig(id: UUID, key: ConfigPropertyKey, name: String): StringSourceConnectionConfigurationProperty =
    SourceConnectionConfigurationProperty.requiredString(id, key, name)
  def passwordConfig(id: UUID, key: ConfigPropertyKey, name: String): PasswordSourceConnectionConfigurationProperty =
    SourceConnectionConfigurationProperty.password(id, key, name)
  def stringData(id: UUID, name: String): StringSourceTechnicalMetadata = SourceTechnicalMetadata.string(id, name)

  def sourceConnectorConfiguration(connectorId: ConnectorId): ConfigurationBuilder = new ConfigurationBuilder(connectorId)
  def sourcePropertyForm(id: UUID): FormBuilder                                    = new FormBuilder(id)
  def sourceSection(name: String): SectionBuilder                                  = new SectionBuilder(name)
  def sourceDataset(name: String): DatasetBuilder                                  = new DatasetBuilder(name)
  def sourceField(name: String): FieldBuilder                                      = new FieldBuilder(name)

  final class ConfigurationBuilder(connectorId: ConnectorId) {
    private var tag: ConnectorType                                  = DatasetType
    private var connectorClass: Class[?]                            = classOf[DatastorageConnector]
    private var form: SourcePropertyForm                            = SourcePropertyForm(new UUID(0, 0), connectorId.name, Vector.empty)
    private var technicalMetadata: Vector[StringSourceTechnicalMetadata] = Vector.empty

    def connectorType(value: ConnectorType): ConfigurationBuilder      = { tag = value; this }
    def connectorClass(value: Class[?]): ConfigurationBuilder          = { connectorClass = value; this }
    def dataStorageForm(value: SourcePropertyForm): ConfigurationBuilder = { form = value; this }
    def technicalMetadata(value: StringSourceTechnicalMetadata): ConfigurationBuilder = { technicalMetadata :+= value; this }
    def build(): SourceConnectorConfiguration =
      SourceConnectorConfiguration(connectorId, form, technicalMetadata, tag, Vector(ItemCode.datasetCode.code),
        SourceConnectorConfiguration.featuresOf(connectorClass))
  }

  final class FormBuilder(id: UUID) {
    private var name                           = ""
    private var sections: Vector[SourceSection] = Vector.empty
    def label(value: String): FormBuilder          = { name = value; this }
    def section(value: SourceSection): FormBuilder = { sections :+= value; this }
    def build(): SourcePropertyForm                = SourcePropertyForm(id, name, sections)
  }

  final class SectionBuilder(name: String) {
    private var properties: Vector[SourceConnectionConfigurationProperty[?]] = Vector.empty
    def property(value: SourceConnectionConfigurationProperty[?]): SectionBuilder = { properties :+= value; this }
    def build(): SourceSection                                                   = SourceSection(name, properties)
  }

  final class DatasetBuilder(name: String) {
    private var path: Option[ZeePath]                 = None
    private var fields: Seq[SourceField]              = Vector.empty
    private var description: Option[SourceDescription] = None
    private var primaryKey: Seq[String]               = Vector.empty
    private var metadata: PropertyValues              = PropertyValues.from(Map.empty)

    def nativePath(value: ZeePath): DatasetBuilder             = { path = Some(value); this }
    def fields(value: JList[SourceField]): DatasetBuilder      = { fields = value.asScala.toVector; this }
    def description(value: String): DatasetBuilder             = { description = SourceDescription.from(Option(value)); this }
    def primaryKey(value: JList[String]): DatasetBuilder       = { primaryKey = value.asScala.toVector; this }
    def technicalMetadata(value: PropertyValueMap): DatasetBuilder = { metadata = value.toPropertyValues; this }
    def build(): SourceDataset =
      SourceDataset(SourceItemName(name), path.getOrElse(throw new IllegalStateException(s"$name has no path")), fields, metadata,
        primaryKey, Vector.empty, Vector.empty, description)
  }

  final class FieldBuilder(name: String) {
    private var key                                   = name
    private var position                              = 0
    private var nativeType                            = ""
    private var dataType: DataType                    = DataType.from(JDataType.Unknown)
    private var description: Option[SourceDescription] = None
    private var nullable                              = true
    private var multivalued                           = false

    def key(value: String): FieldBuilder          = { key = value; this }
    def nativeIndex(value: Int): FieldBuilder     = { position = value; this }
    def nativeType(value: String): FieldBuilder   = { nativeType = value; this }
    def dataType(value: JDataType): FieldBuilder  = { dataType = DataType.from(value); this }
    def description(value: String): FieldBuilder  = { description = SourceDescription.from(Option(value)); this }
    def nullable(value: Boolean): FieldBuilder    = { nullable = value; this }
    def multivalued(value: Boolean): FieldBuilder = { multivalued = value; this }
    def build(): SourceField =
      SourceField(SourceItemName(name), dataType, nativeType, position, SourceField.Key.of(key, Vector.empty), multivalued, description, nullable)
  }
}
