/*
 * Keeps a per-connection SQLite copy of the catalog's dataset list, so that guid and
 * qualified-name lookups are answered locally instead of by the remote API. Syncs, expiry checks
 * and purges of old inventories run on a single writer thread. Lookups run on a reader pool sized
 * by readParallelism, and each first queues an expiry check that resyncs when the last successful
 * inventory is older than cacheExpirationDelay. Each sync is recorded as an inventory row that
 * stays unsuccessful until its entries are committed. Lookups read only entries stamped with
 * lastInventoryTime. The companion object hands out one cache per connection code under a lock,
 * creating the database file and its schema on first use.
 */
package almero.connector.atlas.cache

import com.zaxxer.hikari.{HikariConfig, HikariDataSource}
import org.slf4j.LoggerFactory
import almero.connector.atlas.cache.Extensions._
import almero.connector.atlas.client.{AtlasRestApiClient, EntitySummary, EntityType}
import almero.connector.commons.log.TracingContext
import almero.connector.libs.scala.Extensions.TryExtension
import almero.connector.libs.scala.functions.ResourceUser
import almero.connector.libs.time.TimeKeeper

import java.nio.file.{Files, Paths}
import java.sql.{Connection, SQLException}
import java.time.Instant
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.Executors
import javax.sql.DataSource
import scala.concurrent.{Await, ExecutionContext, ExecutionContextExecutorService, Future}
import scala.jdk.DurationConverters.JavaDurationOps
import scala.util.{Success, Try}

class InventoryCache(
    private val connectionPool: DataSource,
    private val options: InventoryCacheOptions
) extends AutoCloseable {

  InventoryCache.logger.info("atlas_inventory_cache_write_execution_context")
  /**
   * One thread, so syncs, expiry checks and purges run one at a time in submission order. An
   * expiry check queued behind a running sync therefore sees the new lastInventoryTime rather than
   * starting a second sync.
   */
  private val writeEc: ExecutionContextExecutorService = {
    ExecutionContext.fromExecutorService(
      Executors.newSingleThreadExecutor(new InventoryCacheThreadFactory("write"))
    )
  }

  InventoryCache.logger.info(
    "atlas_inventory_cache_read_execution_context readParallelism='{}'",
    options.readParallelism
  )
  /**
   * Together with the writer thread, this accounts for the pool maximum of 1 + readParallelism set
   * in connect.
   */
  private val readEc: ExecutionContextExecutorService = {
    ExecutionContext.fromExecutorService(
      Executors.newFixedThreadPool(options.readParallelism, new InventoryCacheThreadFactory("read"))
    )
  }

  /**
   * Volatile because the writer thread sets it after each successful sync while reader threads
   * read it. It starts from the newest successful inventory already stored, so a reopened cache
   * reuses that inventory until it expires.
   */
  @volatile
  private var lastInventoryTime: Option[Instant] = loadLastSuccessfulInventory()

  /**
   * max() over no matching rows still yields one row holding null, so both an empty table and a
   * table with only failed inventories land in the first branch.
   */
  private def loadLastSuccessfulInventory(): Option[Instant] = {
    connectionPool.getConnection.use { connection =>
      connection.createStatement().use { stmt =>
        stmt
          .executeQuery("""
            |    SELECT max(inventory_time) AS inventory_time
            |      FROM inventory
            |     WHERE success""".stripMargin)
          .use { rs =>
            if (rs.next()) {
              rs.getInstantOption("inventory_time")
            } else {
              None
            }
          }
      }
    }
  }

  /*
   * Inventory
   ****************************************************************************/

  def inventory(ctx: TracingContext, atlasClient: AtlasRestApiClient): Future[Seq[EntitySummary]] = {
    // Forces a full sync regardless of expiry, queued on the writer so it never overlaps another
    // sync or purge; the future fails with the sync's error.
    Future {
      syncInventory(ctx, atlasClient)
    }(writeEc)
  }

  private def ensureInventoryLoaded(
      ctx: TracingContext,
      atlasClient: AtlasRestApiClient
  ): Future[Unit] = {
    Future {
      val expirationTime = TimeKeeper.now().minus(options.cacheExpirationDelay)
      // forall is true for None, so a cache with no successful inventory always syncs. With a
      // one-hour delay at 12:00 the threshold is 11:00: an inventory taken at 10:59 triggers a
      // resync, while one taken at 11:00 is kept.
      if (lastInventoryTime.forall(_.isBefore(expirationTime))) {
        InventoryCache.logger.info(
          "atlas_inventory_cache_expired {} last_inventory_time='{}' expiration_delay='{}' expiration_threshold='{}'",
          ctx,
          lastInventoryTime.getOrElse("none"),
          options.cacheExpirationDelay,
          expirationTime
        )
        syncInventory(ctx, atlasClient)
        ()
      } else {
        InventoryCache.logger.debug(
          "atlas_inventory_cache_valid {} last_inventory_time='{}' expiration_delay='{}'",
          ctx,
          lastInventoryTime.getOrElse("none"),
          options.cacheExpirationDelay
        )
      }
    }(writeEc)
  }

  /** Sync data from remote catalog API to the local cache database.
    *
    * Blocking call on Writer threadpool
    */
  private def syncInventory(ctx: TracingContext, atlasClient: AtlasRestApiClient): Seq[EntitySummary] = {

    // This start instant keys the inventory row and all its entries, and becomes lastInventoryTime
    // on success.
    val inventoryTime = TimeKeeper.now()
    val startTime = System.nanoTime()
    try {
      val connection = connectionPool.getConnection
      try {
        connection.setAutoCommit(false)

        // Committed as unsuccessful before the remote call, so a timeout or crash leaves a failed
        // row for the purge to remove. A second sync starting at the same instant violates the
        // primary key here and fails before the catalog is contacted.
        insertInventory(connection, inventoryTime)
        connection.commit()

        try {
          // Blocks the writer thread for at most inventoryTimeout; a timeout throws and takes the
          // failure path below.
          val inventory = Await.result(
            atlasClient.listAllDataset(ctx),
            options.inventoryTimeout.toScala
          )
          saveInventoryEntryList(connection, ctx, inventory, inventoryTime)
          updateInventory(connection, inventoryTime, TimeKeeper.now(), success = true)
          // Entries and the success flag commit together, and lastInventoryTime moves only
          // afterwards, so readers never query an inventory whose entries are partly written.
          connection.commit()
          lastInventoryTime = Some(inventoryTime)

          // Only schedules the purge, which runs on the writer after this sync; the new inventory
          // is now the newest successful one, so the previous one gets removed.
          cleanOldInventories(ctx)

          InventoryCache.logger.info(
            "atlas_inventory_cache_inventory_success {} duration='{} ms'",
            ctx,
            (System.nanoTime() - startTime) / 1000000
          )
          inventory
        } catch {
          case t: Throwable =>
            // Discards the uncommitted entries, then records this inventory as failed with its end
            // time before rethrowing.
            connection.rollback()
            updateInventory(connection, inventoryTime, TimeKeeper.now(), success = false)
            connection.commit()
            throw t
        }
      } finally {
        connection.close()
      }
    } catch {
      case t: Throwable =>
        // Also catches failures to get a connection; the error is rethrown so the caller's future
        // fails.
        InventoryCache.logger.error("atlas_inventory_cache_inventory_failed {} {}", ctx, t.getMessage, t)
        throw t
    }
  }

  def guidByQualifiedName(
      ctx: TracingContext,
      atlasClient: AtlasRestApiClient,
      entityType: EntityType,
      qName: String
  ): Future[Option[String]] = {
    InventoryCache.logger.debug(
      "atlas_inventory_cache_guid_by_qualified_name {} entity_type='{}' qualified_name='{}'",
      ctx,
      entityType.encoded,
      qName
    )
    // If the expiry check's sync fails, the mapped query never runs and the lookup future fails
    // with that error.
    ensureInventoryLoaded(ctx, atlasClient).map(_ =>
      connectionPool.getConnection.use { connection =>
        connection
          .prepareStatement("""SELECT guid 
              |  FROM inventory_entry
              | WHERE inventory_time = ?
              |   AND entity_type = ?
              |   AND qualified_name = ?""".stripMargin)
          .use { stmt =>
            // Reached only after the expiry check found Some or completed a sync that set it; a
            // sync finishing later is picked up by the next lookup.
            stmt.setInstant(1, lastInventoryTime.get)
            stmt.setString(2, entityType.encoded)
            stmt.setString(3, qName)
            stmt.executeQuery().use { rs =>
              // The unique index on (inventory_time, entity_type, qualified_name) allows at most
              // one matching row.
              if (rs.next()) {
                Option(rs.getString(1))
              } else {
                InventoryCache.logger.warn(
                  "atlas_inventory_cache_guid_by_qualified_name_not_found {} entity_type='{}' qualified_name='{}'",
                  ctx,
                  entityType.encoded,
                  qName
                )
                None
              }
            }
          }
      }
    )(readEc)
  }

  def qualifiedNameByGuid(
      ctx: TracingContext,
      atlasClient: AtlasRestApiClient,
      guid: String
  ): Future[Option[String]] = {
    InventoryCache.logger.debug("atlas_inventory_cache_qualified_name_by_guid {} guid='{}'", ctx, guid)
    ensureInventoryLoaded(ctx, atlasClient).map(_ =>
      connectionPool.getConnection.use { connection =>
        connection
          .prepareStatement("SELECT qualified_name FROM inventory_entry WHERE inventory_time = ? AND guid = ?")
          .use { stmt =>
            stmt.setInstant(1, lastInventoryTime.get)
            stmt.setString(2, guid)
            // The primary key (inventory_time, guid) allows at most one matching row.
            stmt.executeQuery().use { rs =>
              if (rs.next()) {
                Option(rs.getString(1))
              } else {
                InventoryCache.logger.warn("atlas_inventory_cache_qualified_name_by_guid_not_found {} guid='{}'", ctx, guid)
                None
              }
            }
          }
      }
    )(readEc)

  }

  /*
   * Misc
   */

  private def insertInventory(connection: Connection, inventoryTime: Instant): Unit = {
    connection
      .prepareStatement("INSERT INTO inventory (inventory_time, success) VALUES (?, ?)")
      .use { stmt =>
        stmt.setInstant(1, inventoryTime)
        stmt.setBoolean(2, false)
        stmt.executeUpdate()
      }
  }

  private def updateInventory(
      connection: Connection,
      inventoryTime: Instant,
      endTime: Instant,
      success: Boolean
  ): Unit = {
    connection
      .prepareStatement("UPDATE inventory SET end_time = ?, success = ? WHERE inventory_time = ?")
      .use { stmt =>
        stmt.setInstant(1, endTime)
        stmt.setBoolean(2, success)
        stmt.setInstant(3, inventoryTime)
        stmt.executeUpdate()
      }
  }

  /**
   * Reuses one prepared statement for every entry. With OR REPLACE, an entry repeating a guid, or
   * a type and qualified name, already stored for this inventory replaces that row, so two entries
   * with the same guid leave only the last. An entry whose insert fails is logged and skipped. The
   * logged count is the size of the input list.
   */
  def saveInventoryEntryList(
      connection: Connection,
      ctx: TracingContext,
      entryList: Seq[EntitySummary],
      inventoryTime: Instant
  ): Unit = {
    val startTime = System.nanoTime()

    connection
      .prepareStatement("""
        |INSERT OR REPLACE
        |  INTO inventory_entry
        |     (
        |       inventory_time,
        |       guid,
        |       entity_type,
        |       qualified_name
        |     )
        |VALUES (?, ?, ?, ?)
        |""".stripMargin)
      .use { stmt =>
        entryList.foreach { entry =>
          try {
            stmt.setInstant(1, inventoryTime)
            stmt.setString(2, entry.guid)
            stmt.setString(3, entry.entityType.encoded)
            stmt.setString(4, entry.qualifiedName)
            stmt.executeUpdate()
          } catch {
            case e: SQLException =>
              InventoryCache.logger.error(
                s"atlas_inventory_cache_save_entry_failed entity_type='${entry.entityType}' qualified_name='${entry.qualifiedName}' guid='${entry.guid}'",
                e
              )
          }
        }
      }

    InventoryCache.logger.info(
      "atlas_inventory_cache_save_entries {} duration='{} ms' entries_stored='{}'",
      ctx,
      (System.nanoTime() - startTime) / 1000000,
      entryList.size
    )
  }

  /**
   * Returns at once while the purge runs later on the writer. Errors are logged, not rethrown. It
   * selects every successful inventory older than the newest successful one, plus failed ones
   * older than a month, comparing inventory_time as epoch milliseconds. For example, a failed row
   * from two days ago is kept and one from two months ago is removed.
   */
  private def cleanOldInventories(ctx: TracingContext): Unit = Future {
    val startTime = System.nanoTime()

    val connection = connectionPool.getConnection
    try {
      connection.setAutoCommit(false)
      val (entryRemoved, inventoryRemoved) = {
        connection.createStatement().use { stmt =>
          val inventoryToRemove =
            """
              |select inventory_time
              |  from inventory
              | where (
              |        success
              |       and inventory_time < (select max(inventory_time)
              |                         from inventory
              |                         where success)
              |       )
              |    or (
              |            not success
              |        and inventory_time < unixepoch(current_timestamp, '-1 month') * 1000
              |       )
              |""".stripMargin
          // Entries are deleted before their inventory rows so that no entry is left pointing at a
          // removed inventory; both deletes commit together.
          val entryRemoved = stmt.executeUpdate(s"""delete
               |  from inventory_entry
               | where inventory_time in ($inventoryToRemove)""".stripMargin)
          val inventoryRemoved = stmt.executeUpdate(s"""delete
               |  from inventory
               | where inventory_time in ($inventoryToRemove)""".stripMargin)
          (entryRemoved, inventoryRemoved)
        }
      }
      connection.commit()
      InventoryCache.logger.info(
        "atlas_inventory_cache_clean_old_inventories_success {} duration='{} ms' entries_removed='{}' inventories_removed='{}'",
        ctx,
        (System.nanoTime() - startTime) / 1000000,
        entryRemoved,
        inventoryRemoved
      )
    } catch {
      case t: Throwable =>
        InventoryCache.logger.error(
          "atlas_inventory_cache_clean_old_inventories_failure {} duration='{} ms' {}",
          ctx,
          (System.nanoTime() - startTime) / 1000000,
          t.getMessage,
          t
        )
    } finally {
      connection.close()
    }
  }(writeEc)

  /*
   * Closable
   ****************************************************************************/

  override def close(): Unit = {

    // Each shutdown step is guarded on its own so that one failure still lets the rest close.
    // shutdown stops new tasks but does not wait for queued ones.
    try {
      readEc.shutdown()
    } catch {
      case e: Throwable =>
        InventoryCache.logger.error("atlas_inventory_cache_read_ec_shutdown_failed", e)
    }

    try {
      writeEc.shutdown()
    } catch {
      case e: Throwable =>
        InventoryCache.logger.error("atlas_inventory_cache_write_ec_shutdown_failed", e)
    }

    try {
      // Only a pool that is AutoCloseable is closed here.
      connectionPool match {
        case ac: AutoCloseable =>
          ac.close()
        case _ =>
      }
    } catch {
      case e: Throwable =>
        InventoryCache.logger.error("atlas_inventory_cache_connection_pool_close_failed", e)
    }
  }
}

object InventoryCache {

  private val logger = LoggerFactory.getLogger(classOf[InventoryCache])

  private val lock = new ReentrantLock()

  /**
   * Keyed by connection code and only touched while holding lock.
   */
  private var inventoryCacheMap: Map[String, InventoryCache] = Map()

  /**
   * Closes every cache, logging rather than propagating failures, then empties the map so later
   * calls to of reopen the cache.
   */
  def releaseAll(): Unit = inLock {
    inventoryCacheMap.foreach {
      case (path, ic) =>
        Try(ic.close()).onFailure(e => InventoryCache.logger.error(s"Failed to close $path", e))
    }
    inventoryCacheMap = Map()
  }

  /**
   * Returns the registered cache for the connection code, or opens one and registers it only on
   * success, so a failed open is retried on the next call. Opening happens while the lock is held,
   * so concurrent callers never open the same cache twice.
   */
  def of(cacheOptions: InventoryCacheOptions): Try[InventoryCache] =
    inLock {
      inventoryCacheMap.get(cacheOptions.connectionCode) match {
        case Some(ic) => Success(ic)
        case None =>
          connect(cacheOptions).onSuccess {
            case ic =>
              inventoryCacheMap += (cacheOptions.connectionCode -> ic)
          }
      }
    }

  /** Open the cache database of a connection, creating its schema when the database file is new.
    */

  private def connect(cacheOptions: InventoryCacheOptions): Try[InventoryCache] = {
    val dirPath = Paths.get(cacheOptions.path)
    Files.createDirectories(dirPath)

    // Each run of characters outside letters, digits, '-', '_' and '.' becomes one underscore, so
    // "sales/eu prod" is stored as "sales_eu_prod.cache".
    val dbPath = dirPath.resolve(
      cacheOptions.connectionCode.replaceAll("[^-_.a-zA-Z0-9]+", "_").concat(".cache")
    )
    // The schema is created only when the file is absent before the pool opens; an existing file
    // is expected to hold it already.
    val shouldInitializeDb = Files.notExists(dbPath)

    val hikariConfig = new HikariConfig()
    hikariConfig.setJdbcUrl(s"jdbc:sqlite:$dbPath")
    hikariConfig.setMinimumIdle(0)
    // One connection for the writer plus one per reader thread. With a minimum idle of 0, idle
    // connections can be closed. Sync and purge turn auto-commit off on their own connection.
    hikariConfig.setMaximumPoolSize(1 + cacheOptions.readParallelism)
    hikariConfig.setAutoCommit(true)
    // A pool that opened is closed again when the schema or the cache cannot be set up on it.
    Try(new HikariDataSource(hikariConfig)).flatMap(pool =>
      Try {
        if (shouldInitializeDb) {
          initDatabase(pool)
        }
        new InventoryCache(pool, cacheOptions)
      }.onFailure(_ => pool.close())
    )
  }

  private def initDatabase(pool: DataSource): Unit = {
    pool.getConnection.use { connection =>
      connection.createStatement().use { stmt =>
        // Each statement commits on its own under the pool's auto-commit.
        stmt.executeUpdate("""
            |CREATE TABLE inventory
            |(
            |   inventory_time BIGINT NOT NULL,
            |   end_time BIGINT,
            |   success BOOLEAN NOT NULL,
            |   PRIMARY KEY (inventory_time)
            |)
            |""".stripMargin)
        stmt.executeUpdate("""
            |CREATE TABLE inventory_entry
            |(
            |    inventory_time BIGINT NOT NULL,
            |    guid VARCHAR NOT NULL,
            |    entity_type VARCHAR NOT NULL,
            |    qualified_name VARCHAR NOT NULL,
            |    PRIMARY KEY (inventory_time, guid),
            |    FOREIGN KEY (inventory_time) REFERENCES inventory(inventory_time)
            |)
            |""".stripMargin)
        stmt.executeUpdate(
          "CREATE UNIQUE INDEX inventory_entry_qname_idx on inventory_entry (inventory_time, entity_type, qualified_name)"
        )
      }
    }
  }

  /**
   * Runs the block under the shared lock and releases the lock even when the block throws.
   */
  private def inLock[A](block: => A): A = {
    lock.lock()
    try {
      block
    } finally {
      lock.unlock()
    }
  }

}
