// Stand-in for the host SDK's connector interfaces (spi): what the host calls on a plug-in.
package almero.connector.spi

import almero.connector.source.*
import org.pf4j.ExtensionPoint

import scala.concurrent.duration.Duration
import scala.concurrent.{Await, Future}
import scala.reflect.{ClassTag, classTag}
import scala.util.Try

trait DatastorageConnector {
  def inventory(): Try[Iterator[SourcePath]]
  def extractItems(path: ZeePath): Try[Iterable[SourceItem]]
  def close(): Unit = ()
}

/** A connector that lists its items and extracts them. */
trait DatasetCollect extends DatastorageConnector

/** A connector whose work runs in futures; the host waits for them. */
trait AsyncDatasetCollect extends DatasetCollect {
  def futureInventory(): Future[Iterator[SourcePath]]
  def futureExtractItems(path: ZeePath): Future[Iterable[SourceItem]]

  override def inventory(): Try[Iterator[SourcePath]]             = Try(Await.result(futureInventory(), Duration.Inf))
  override def extractItems(path: ZeePath): Try[Iterable[SourceItem]] = Try(Await.result(futureExtractItems(path), Duration.Inf))
}

/** Marks a connector that computes fingerprints of its items. */
trait FingerprintCollect

/** Marks a connector that synchronizes items back to its source. */
trait Synchronize

trait DatastorageConnectorFactory extends ExtensionPoint {
  def configuration: SourceConnectorConfiguration
  def newConnector(connection: PropertyValues, name: String): Try[DatastorageConnector]
}

final case class ItemCode(code: String)

object ItemCode {
  val datasetCode: ItemCode     = ItemCode("dataset")
  val dataProcessCode: ItemCode = ItemCode("process")
}

final case class SourceConnectorFeatures(canCollectFingerprint: Boolean, hasInventory: Boolean, canSynchronize: Boolean)

final case class SourceConnectorConfiguration(
    connectorId: ConnectorId,
    form: SourcePropertyForm,
    technicalMetadata: Seq[StringSourceTechnicalMetadata],
    tag: ConnectorType,
    itemCodes: Seq[String],
    features: SourceConnectorFeatures
)

object SourceConnectorConfiguration {
  def apply(
      connectorId: ConnectorId,
      form: SourcePropertyForm,
      technicalMetadata: Seq[StringSourceTechnicalMetadata],
      tag: ConnectorType,
      canCollectFingerprint: Boolean,
      hasInventory: Boolean,
      canSynchronize: Boolean,
      itemCodes: Seq[String]
  ): SourceConnectorConfiguration =
    new SourceConnectorConfiguration(connectorId, form, technicalMetadata, tag, itemCodes,
      SourceConnectorFeatures(canCollectFingerprint, hasInventory, canSynchronize))

  /** A dataset connector whose features come from its class `C`. */
  def apply[C <: DatastorageConnector: ClassTag](
      connectorId: ConnectorId,
      form: SourcePropertyForm,
      technicalMetadata: Seq[StringSourceTechnicalMetadata]
  )(itemCodes: Seq[String]): SourceConnectorConfiguration =
    new SourceConnectorConfiguration(connectorId, form, technicalMetadata, DatasetType, itemCodes, features[C])

  def features[C: ClassTag]: SourceConnectorFeatures = featuresOf(classTag[C].runtimeClass)

  def featuresOf(connectorClass: Class[?]): SourceConnectorFeatures =
    SourceConnectorFeatures(
      classOf[FingerprintCollect].isAssignableFrom(connectorClass),
      classOf[DatasetCollect].isAssignableFrom(connectorClass),
      classOf[Synchronize].isAssignableFrom(connectorClass)
    )

  def canCollectFingerprint[C: ClassTag]: Boolean = features[C].canCollectFingerprint
  def hasInventory[C: ClassTag]: Boolean          = features[C].hasInventory
  def canSynchronize[C: ClassTag]: Boolean        = features[C].canSynchronize
}
