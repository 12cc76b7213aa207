/*
 * Turns property-value pairs into connector settings and connector results into plain strings and
 * maps, so tests compare them with assertEquals.
 */
package almero.connector

import almero.connector.source.{PropertyValues, SourceItem, SourceProperty, SourcePropertyValue}
import almero.connector.spi.DatastorageConnector

/** Settings and results as the host hands and reads them. */
object TestSupport {
  /**
   * A property given twice keeps its last value, as toMap keeps the later pair.
   */
  def settings(values: (SourceProperty[?], Any)*): PropertyValues =
    PropertyValues.from(values.map { case (property, value) => property -> SourcePropertyValue(value) }.toMap)

  def inventory(connector: DatastorageConnector): Seq[String] = connector.inventory().get.map(_.path.escapedValue).toVector

  def metadata(item: SourceItem): Map[String, Any] = item.properties.values.map { case (p, v) => p.name -> v.value }
}
