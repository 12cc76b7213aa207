package almero.connector.hive

import org.slf4j.LoggerFactory
import almero.connector.CommonProperties
import almero.connector.filter.Filter
import almero.connector.property.StandardTechnicalMetadata
import almero.connector.source._
import almero.connector.util.TaskContext

import java.sql.Connection
import scala.collection.mutable.ArrayBuffer
import scala.util.{Try, Using}

/**
 * Reads the catalog of a HiveServer2 through HiveQL. Every call opens its own connection, and
 * identifiers are back-quoted, with inner back quotes doubled.
 */
class HiveServerClient(connection: HiveJdbcConnection, filter: Filter) {
  private val logger = LoggerFactory.getLogger(classOf[HiveServerClient])

  /** Every table of every database that the filter passes; sys and information_schema never pass. */
  def getAllTables(taskCtx: TaskContext): Try[Seq[HiveDataset]] =
    connection.executeInConnection { conn =>
      for {
        database <- query(conn, "SHOW DATABASES").map(_.head)
        table    <- query(conn, s"SHOW TABLES IN ${quote(database)}").map(_.head)
        dataset = HiveDataset(database, table)
        if HiveFilters.tableFilter(filter)(dataset)
      } yield dataset
    }

  /**
   * One table as a dataset, from DESCRIBE FORMATTED: its columns (partition columns included)
   * become fields, and the detailed rows and table parameters its technical metadata.
   */
  def datasetFromSource(taskCtx: TaskContext, path: ZeePath, dataset: HiveDataset): Try[SourceDataset] =
    connection
      .executeInConnection(conn => query(conn, s"DESCRIBE FORMATTED ${quote(dataset.databaseName)}.${quote(dataset.tableName)}"))
      .map { rows =>
        logger.debug("hive_describe_table {} rows='{}'", taskCtx, rows.size)
        val (columnRows, detailRows) = rows.span(row => !row.head.startsWith("# Detailed Table Information"))
        val fields = columnRows
          .filter(row => row.head.nonEmpty && !row.head.startsWith("#"))
          .zipWithIndex
          .map { case (row, index) =>
            val hiveType = HiveTypeParser.parseHiveType(row(1))
            SourceField(
              name = SourceItemName(row.head),
              dataType = HiveType.dataType(hiveType),
              nativeType = HiveType.nativeType(hiveType),
              position = index,
              key = SourceField.Key.of(row.head, Seq.empty),
              multivaluated = HiveType.multivaluated(hiveType),
              description = SourceDescription.from(Option(row(2)))
            )
          }
        // Labelled rows carry their value in the second column; table parameters have no label,
        // their name in the second column and their value in the third.
        val details    = detailRows.collect { case row if row.head.endsWith(":") => row.head -> row(1) }.toMap
        val parameters = detailRows.collect { case row if row.head.isEmpty && row(1).nonEmpty => row(1) -> row(2) }.toMap
        val metadata = Vector(
          Some(StandardTechnicalMetadata.catalog -> dataset.databaseName),
          Some(StandardTechnicalMetadata.table -> dataset.tableName),
          details.get("Table Type:").map(HiveConnectorFactory.tableTypeMd -> _),
          details.get("SerDe Library:").flatMap(SerdeFormat.from).map(StandardTechnicalMetadata.format -> _.name),
          details.get("Location:").map(StandardTechnicalMetadata.filePath -> _),
          parameters.get("numRows").map(CommonProperties.storageRowCount -> _),
          parameters.get("numFiles").map(CommonProperties.storageFileCount -> _),
          parameters.get("totalSize").map(CommonProperties.storageTotalSize -> _)
        ).flatten.collect { case (property, value) if value.nonEmpty => property -> SourcePropertyValue(value) }.toMap

        SourceDataset(
          SourceItemName(dataset.tableName),
          path,
          fields,
          PropertyValues.from(metadata),
          Seq.empty,
          Seq.empty,
          Seq.empty,
          description = SourceDescription.from(parameters.get("comment"))
        )
      }

  /** The rows of a statement, each cell trimmed, a null cell read as "". */
  private def query(conn: Connection, sql: String): Vector[Vector[String]] =
    Using.resource(conn.createStatement()) { statement =>
      Using.resource(statement.executeQuery(sql)) { resultSet =>
        val columns = resultSet.getMetaData.getColumnCount
        val rows    = ArrayBuffer.empty[Vector[String]]
        while (resultSet.next())
          rows += (1 to columns).map(i => Option(resultSet.getString(i)).map(_.trim).getOrElse("")).toVector
        rows.toVector
      }
    }

  private def quote(identifier: String): String = "`" + identifier.replace("`", "``") + "`"
}
