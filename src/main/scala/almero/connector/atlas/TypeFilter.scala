/*
 * Builds a set of allowed entity types from optional comma-separated include and exclude strings,
 * then answers membership by type or by encoded name.
 */
package almero.connector.atlas

import org.slf4j.LoggerFactory
import almero.connector.atlas.client.EntityType
import almero.connector.libs.scala.Extensions._

class TypeFilter(val byType: Set[EntityType]) {
  val byTypeName = byType.map(_.encoded)
  /**
   * Keeps the order of inventoryValues, using the byType set as the filter predicate.
   */
  val inventoryTypes = EntityType.inventoryValues.filter(byType)

  def allows(entityType: EntityType): Boolean = byType(entityType)

  def allows(entityType: String): Boolean = byTypeName(entityType)
}

object TypeFilter {
  private val logger = LoggerFactory.getLogger(classOf[TypeFilter])

  def apply(includes: Option[String], excludes: Option[String]): TypeFilter = {
    // Comma separated list of type names; unknown names are logged and skipped.
    def parseTypes(raw: String) = {
      Set
        .from(raw.split("\\s*,\\s*"))
        .flatMap(
          typ =>
            EntityType
              .from(typ)
              .onFailure(e => logger.warn("atlas_parse_filter_invalid_type {}", e.getMessage))
              .toOption
        )
    }

    val includeSet = includes
      .filter(_.nonEmpty)
      .map(parseTypes)
      .getOrElse(EntityType.values.toSet)

    val excludeSet = excludes
      .filter(_.nonEmpty)
      .map(parseTypes)
      .getOrElse(Set.empty)

    // Absent or empty includes mean all types, and excludes are then removed. An include list
    // whose names all fail to parse leaves an empty set.
    new TypeFilter(includeSet.filterNot(excludeSet))
  }
}
