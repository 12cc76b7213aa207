// Stand-in for the host SDK's root-package classes.
package almero.connector

import almero.connector.source.{SourceConnectionConfigurationProperty, SourceTechnicalMetadata, StringSourceTechnicalMetadata, ZeePath}

import java.util.UUID

/** A connection setting that is missing or wrong. */
class ConnectorConfigurationException(val property: SourceConnectionConfigurationProperty[?], message: String)
    extends RuntimeException(s"${property.key.value}: $message")

/** A path that a connector cannot read. */
class InvalidPathException(val path: ZeePath, message: String) extends RuntimeException(s"$message: ${path.escapedValue}")

object CommonProperties {
  val storageRowCount: StringSourceTechnicalMetadata =
    SourceTechnicalMetadata.string(UUID.fromString("a6149fdb-05c1-4302-8b2e-17df93a0c4fb"), "Number of Rows")
  val storageFileCount: StringSourceTechnicalMetadata =
    SourceTechnicalMetadata.string(UUID.fromString("b725a0ec-16d2-4413-9c3f-28e0a4b1d50c"), "Number of Files")
  val storageTotalSize: StringSourceTechnicalMetadata =
    SourceTechnicalMetadata.string(UUID.fromString("c836b1fd-27e3-4524-ad40-39f1b5c2e61d"), "Total Size (bytes)")

  /** The storage profile of a database table. */
  def createDbStorageProfileSection: Seq[StringSourceTechnicalMetadata] = Vector(storageRowCount, storageFileCount, storageTotalSize)
}
