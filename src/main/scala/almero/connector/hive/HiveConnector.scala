/*
 * Adapts a HiveServerClient to the connector SPI: inventory lists every table the client returns
 * as a two-segment database/table path, and extractItems turns one such path back into a single
 * source dataset. Both methods run their work with the Hive plugin's class loader installed as the
 * context class loader, and both tag their log lines with a TaskContext built from the connection
 * code. The client does all the I/O, and close here does nothing.
 */
package almero.connector.hive

import org.slf4j.{Logger, LoggerFactory}
import almero.connector.libs.scala.Extensions._
import almero.connector.source._
import almero.connector.spi.{DatasetCollect, DatastorageConnector}
import almero.connector.util.{ContextClassLoaderSwapper, TaskContext}

import scala.util.{Failure, Success, Try}

class HiveConnector(connectionCode: String, client: HiveServerClient)
    extends DatastorageConnector
    with DatasetCollect {
  private val logger: Logger = LoggerFactory.getLogger(classOf[HiveConnector])

  override def inventory(): Try[Iterator[SourcePath]] = ContextClassLoaderSwapper.withClassLoader(
    classOf[HivePlugin].getClassLoader
  ) {

    val taskCtx = TaskContext.inventory(connectionCode)

    logger.info("hive_inventory_start {}", taskCtx)
    val result = for {
      tableList <- client.getAllTables(taskCtx)
      // Each table becomes a path of exactly two segments, database then table; sequence combines
      // the per-table results into the single result bound here.
      srcPathList <- tableList
        .map { table =>
          SourcePath(ZeePath.from(Vector(table.databaseName, table.tableName)))
        }
        .sequence
    } yield srcPathList

    result match {
      case Success(srcPathList) =>
        // The guard skips walking the list when debug is off; either way, the result is returned
        // unchanged below.
        if (logger.isDebugEnabled) {
          srcPathList.foreach { path =>
            logger.debug(
              "hive_inventory_item_found {} path='{}'",
              taskCtx,
              path.path.escapedValue
            )
          }
        }
        logger.info(
          "hive_inventory_success {} items_found='{}'",
          taskCtx,
          srcPathList.size
        )
      case Failure(e) => logger.error("hive_inventory_failure {}", taskCtx, e)
    }

    // The list is turned into an iterator only at the end, so the logging above can walk it first
    // without using it up.
    result.map(_.iterator)
  }

  override def extractItems(path: ZeePath): Try[Iterable[SourceDataset]] =
    ContextClassLoaderSwapper.withClassLoader(
      classOf[HivePlugin].getClassLoader
    ) {

      val taskCtx = TaskContext.extractItem(connectionCode, path)
      logger.info("hive_extract_items_start {}", taskCtx)

      // The client is only called once the path parses; success yields a one-element list.
      val result = for {
        dataset <- HiveDataset.parse(path)
        srcDataset <- client.datasetFromSource(taskCtx, path, dataset)
      } yield List(srcDataset)

      // Logged whether or not result is a failure; failures themselves are not logged here.
      logger.debug(s"hive_extract_items_end, ${path.value}")
      result
    }

  override def close(): Unit = {}
}
