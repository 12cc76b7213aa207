/*
 * Builds the filter that decides which Hive tables are kept. A configured filter, if one is set,
 * is read from a file and parsed, then combined with a rule that drops the system databases.
 * Tables are then tested against the result by their database and table names.
 */
package almero.connector.hive

import almero.connector.config.FileConfiguration
import almero.connector.filter.Filter
import almero.connector.filter.FilterConfiguration
import almero.connector.filter.FilterItem
import almero.connector.filter.FilterKey
import almero.connector.filter.FilterParser
import almero.connector.filter.FilterValue
import almero.connector.source.PropertyValues

import scala.util.Success
import scala.util.Try

class HiveFilters
object HiveFilters {

  /**
   * These database names are excluded by fromConfig whatever the configuration says.
   */
  private val systemTables                          = Set("sys", "information_schema")
  val databaseKey: FilterKey                        = FilterKey.of("database")
  val schemaKey: FilterKey                          = FilterKey.of("schema")
  val tableKey: FilterKey                           = FilterKey.of("table")
  private val parser: FilterParser                  = FilterParser(databaseKey, schemaKey, tableKey)
  def tableFilter(filter: Filter)(table: HiveDataset): Boolean = {
    filter match {
      case Filter.Always => true
      case Filter.Never  => false
      case _ =>
        // The database name fills both the database and schema keys, so a rule written on either
        // key matches.
        val database = FilterValue.text(table.databaseName)

        filter.matches(
          FilterItem(databaseKey -> database, schemaKey -> database, tableKey -> FilterValue.text(table.tableName))
        )
    }
  }

  def fromConfig(config: PropertyValues): Try[Filter] = {

    // With no filter setting, no file is read and every non-system table is kept; a read or parse
    // failure is returned as a Failure.
    config(FilterConfiguration.filterConf)
      .map { filterConfig =>
        FileConfiguration
          .readString(filterConfig)
          .flatMap(fc => parser.parse(fc))
      }
      .getOrElse(Success(Filter.Always))
      .map(customFilter => Filter.and(customFilter, Filter.not(Filter.in(databaseKey, systemTables))))

  }

}
