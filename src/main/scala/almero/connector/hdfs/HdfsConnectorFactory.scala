/*
 * Builds HDFS connectors from a user's connection values and declares the form that collects those
 * values. newConnector opens a client, turns the inventory root value into a FilePath, then builds
 * the inventory config and path filter in order. If either step fails, it closes the client. On
 * success it wraps everything in a FileSystemConnector. configuration describes the form sections,
 * metadata and capabilities. The companion object holds the identifiers and property definitions
 * that both members use.
 */
package almero.connector.hdfs

import almero.connector.config.ConfigPropertyKey
import almero.connector.filesystem.FilePath
import almero.connector.filesystem.filter.FileSystemFilter
import almero.connector.filesystem.FileSystemCommonConfiguration
import almero.connector.filesystem.FileSystemConnector
import almero.connector.filesystem.FileSystemInventoryConfig
import almero.connector.filter.FilterConfiguration
import almero.connector.filter.FilterKey
import almero.connector.libs.scala.Extensions.TryExtension
import almero.connector.source.ConnectorId
import almero.connector.source.DatasetType
import almero.connector.source.PropertyValues
import almero.connector.source.SourceConnectionConfigurationProperty
import almero.connector.source.SourceConnectionConfigurationProperty.requiredString
import almero.connector.source.SourcePropertyForm
import almero.connector.source.SourceSection
import almero.connector.source.StringSourceConnectionConfigurationProperty
import almero.connector.spi.DatastorageConnector
import almero.connector.spi.DatastorageConnectorFactory
import almero.connector.spi.ItemCode
import almero.connector.spi.SourceConnectorConfiguration

import java.util.UUID
import scala.util.Try

class HdfsConnectorFactory extends DatastorageConnectorFactory {

  /**
   * The name given here is used for both the inventory config and the connector. It is not checked
   * for being empty or unique.
   */
  override def newConnector(connection: PropertyValues, name: String): Try[DatastorageConnector] = {
    // Opened and logged in outside the Try, so a login or connection failure throws instead of
    // returning a Failure.
    val fsUtils   = FileSystemUtils(connection)
    // The client is built on the same fsUtils. It is closed only on the failure path. On success
    // it is passed into the FileSystemConnector and left open.
    val client    = new HdfsFileSystemClient(fsUtils)
    // An empty or absent root means FilePath.root; only one leading slash is stripped, so
    // "/data/raw" becomes FilePath("data/raw").
    val root      =
      // The lookup returns an Option, so an absent key and an empty string both end at
      // FilePath.root.
      connection(FileSystemCommonConfiguration.inventoryRoot)
        .filter(_.nonEmpty)
        .map {
          case path if path.head == '/' => FilePath(path.tail)
          case path                     => FilePath(path)
        }
        .getOrElse(FilePath.root)

    // The first Failure stops the chain; the filter is built only if the inventory config
    // succeeds. On a Failure the client closes the file system and logs out.
    (for {
      // The resolved root is passed as a one-element Vector, so each connector inventories exactly
      // one root.
      inventoryConfig <- FileSystemInventoryConfig.from(name, connection, Vector(root))
      // The filter is read from the same connection values, keyed on pathKey, so its rules apply
      // to file paths under the root.
      filter          <- FileSystemFilter.fromConfig(connection, HdfsConnectorFactory.pathKey, None)
    } yield FileSystemConnector(HdfsConnectorFactory.kind, name, inventoryConfig, filter, client))
      .onFailure(_ => client.close())
  }

  /**
   * Built once per factory instance, when it is constructed.
   */
  val configuration: SourceConnectorConfiguration = {
    val connectorId = HdfsConnectorFactory.connectorId

    // The sections appear in order: HDFS Config, Kerberos, Inventory. The +: operator is
    // right-associative, so the Inventory section lists inventoryRoot, then filterConf, then the
    // common properties. The three capability flags are derived from FileSystemConnector, the same
    // type that newConnector returns.
    SourceConnectorConfiguration(
      connectorId = connectorId,
      form = SourcePropertyForm(
        id = UUID.fromString("c1309925-bf39-48a4-88ff-b8046230cd56"),
        name = HdfsConnectorFactory.connectorId.name,
        sections = Vector(
          SourceSection(
            "HDFS Config",
            Vector(HdfsConnectorFactory.HadoopConfigurationDirectory): _*
          ),
          SourceSection(
            "Kerberos",
            Vector(HdfsConnectorFactory.KerberosPrincipal, HdfsConnectorFactory.KerberosKeytabFile): _*
          ),
          SourceSection(
            "Inventory",
            FileSystemCommonConfiguration.inventoryRoot +: FilterConfiguration.filterConf +:
              FileSystemCommonConfiguration.properties: _*
          )
        )
      ),
      technicalMetadata = Vector(
        almero.connector.property.StandardTechnicalMetadata.filePath,
        almero.connector.property.StandardTechnicalMetadata.format
      ),
      tag = DatasetType,
      canCollectFingerprint = SourceConnectorConfiguration.canCollectFingerprint[FileSystemConnector],
      hasInventory = SourceConnectorConfiguration.hasInventory[FileSystemConnector],
      canSynchronize = SourceConnectorConfiguration.canSynchronize[FileSystemConnector],
      itemCodes = List(ItemCode.datasetCode.code)
    )
  }
}

/**
 * These values are shared by newConnector and configuration, so the form and the built connectors
 * agree on ids, kind and filter key.
 */
object HdfsConnectorFactory {
  val connectorId: ConnectorId = ConnectorId("Hdfs")

  /**
   * Passed as the kind of every FileSystemConnector this factory builds.
   */
  val kind: almero.connector.filesystem.FileSystemKind = almero.connector.filesystem.FileSystemKind("hdfs")
  /**
   * The filter key that FileSystemFilter.fromConfig reads from the connection values.
   */
  val pathKey: FilterKey                               = FilterKey.of("path")

  /**
   * Only the directory is required; principal and keytab are read only when Hadoop security is
   * enabled.
   */
  val HadoopConfigurationDirectory: StringSourceConnectionConfigurationProperty = requiredString(
    id = UUID.fromString("59f901ac-2020-4e6a-a88a-455600afa253"),
    key = ConfigPropertyKey("connection.hadoop_conf_dir"),
    name = "Directory"
  )
  /**
   * Declared with string rather than requiredString, so the form accepts it left empty.
   */
  val KerberosPrincipal: StringSourceConnectionConfigurationProperty            = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("ff914901-1880-4db3-a74f-1ed3064f73af"),
    key = ConfigPropertyKey("connection.principal"),
    name = "Principal"
  )
  val KerberosKeytabFile: StringSourceConnectionConfigurationProperty           = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("74c67daa-5161-4125-8ae0-8477fdaa9c9d"),
    key = ConfigPropertyKey("connection.keytab"),
    name = "Keytab File Path"
  )
}
