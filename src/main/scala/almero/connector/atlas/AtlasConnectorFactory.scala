/*
 * Registers the Atlas source connector: it describes the settings form and technical metadata, and
 * builds connectors from filled-in property values. newConnector hands creation to
 * createConnector. createConnector starts an actor system and web client, then reads and checks
 * settings in a Try chain. It may open an SQLite-backed inventory cache, then wires a REST client
 * into an AtlasConnector. If any step fails, the web client and actor system are released.
 */
package almero.connector.atlas

import java.time.Duration as JDuration
import java.util.UUID

import org.apache.pekko.actor.ActorSystem
import org.apache.pekko.stream.Materializer
import org.slf4j.LoggerFactory
import play.api.libs.ws.ahc.StandaloneAhcWSClient
import almero.connector.ConnectorConfigurationException
import almero.connector.atlas.cache.InventoryCacheOptions
import almero.connector.atlas.client.{ AtlasRestApiClient, AtlasRestApiClientOptions, AuthScheme, Credential }
import almero.connector.commons.util.ClassLoaders
import almero.connector.libs.scala.Extensions.*
import almero.connector.source.*
import almero.connector.spi.*

import scala.concurrent.duration.*
import scala.util.{ Success, Try }

class AtlasConnectorFactory extends DatastorageConnectorFactory {
  private val logger = LoggerFactory.getLogger(classOf[AtlasConnectorFactory])

  import AtlasConfiguration.*

  /**
   * Groups the settings into titled sections in display order and lists the technical metadata the
   * connector reports. It is limited to the dataset and data process item codes.
   */
  override def configuration: SourceConnectorConfiguration = {
    import AtlasTechnicalMetadata.*
    import almero.connector.property.StandardTechnicalMetadata.*

    SourceConnectorConfiguration[AtlasConnector](
      connectorId = AtlasConnectorFactory.connectorId,
      SourcePropertyForm(
        UUID.fromString("4a611fd2-3b6f-4784-8647-257adbc56a02"),
        AtlasConnectorFactory.connectorId.name,
        Vector(
          SourceSection("Server", Vector(hostnameConf)),
          SourceSection("Credentials", Vector(authenticationScheme, usernameConf, passwordConf)),
          SourceSection(
            "Connection",
            Vector(
              maxConcurrentRequestConf,
              requestTimeoutConf,
              pageSizeConf
            )
          ),
          SourceSection(
            "API Configuration",
            Vector(minExtInfoConf)
          ),
          SourceSection("Filter", Vector(typeFilterIncludesConf, typeFilterExcludesConf)),
          SourceSection(
            "Cache",
            Vector(
              enableInventoryCacheConf,
              cachePathConf,
              inventoryCacheExpirationDelayConf,
              inventoryTimeoutConf,
              connectionCodeConf
            )
          )
        )
      ),
      Vector(
        qualifiedNameTm,
        guidTm,
        owner,
        createdBy,
        created,
        updatedBy,
        updated,
        datasourceTypeTm,
        database,
        table,
        operationTm,
        sourceTm,
        storeUriTm,
        locationTm,
        serdeClassTm,
        displayNameTm
      )
    )(Seq(ItemCode.datasetCode.code, ItemCode.dataProcessCode.code))
  }

  override def newConnector(connection: PropertyValues, name: String): Try[DatastorageConnector] =
    // Passes createConnector as a thunk to ClassLoaders.fixContextClassLoader, so all creation
    // work runs inside that call.
    ClassLoaders.fixContextClassLoader(() => createConnector(connection, name))

  private def createConnector(connection: PropertyValues, name: String): Try[DatastorageConnector] = {
    // The actor system and web client exist before any setting is checked, so every failure below
    // must release them; on success the client keeps the web client.
    val system = ActorSystem("atlas-connector")
    val ws     = StandaloneAhcWSClient()(Materializer.matFromSystem(system))
    // Without a configured connection code, the connector name is used; this code names both the
    // REST client and the cache.
    val code   = connection(connectionCodeConf).getOrElse(name)

    // Comma separated list of Atlas types requested with minimal extended info
    val atlasTypesForMinExtInfo: Seq[String] = connection(minExtInfoConf) match {
      // Splits on commas and trims each entry, e.g. "hive_table, hive_db" gives Seq("hive_table",
      // "hive_db").
      case Some(value) => value.split(',').map(_.trim)
      case None        => Nil
    }

    (for {
      // The chain stops at the first Failure; a missing hostname, username or password fails with
      // a ConnectorConfigurationException naming that property.
      hostname <- connection(hostnameConf).toTry(ConnectorConfigurationException(hostnameConf, "missing"))
      // Without a configured scheme, "Basic" is parsed; an unparseable scheme ends the chain.
      authScheme <- AuthScheme.parse(connection(authenticationScheme).getOrElse("Basic"))
      username <- connection(usernameConf).toTry(ConnectorConfigurationException(usernameConf, "missing"))
      password <- connection(passwordConf).toTry(ConnectorConfigurationException(passwordConf, "missing"))
      credential = Credential(username, password, authScheme)
      maxConcurrentRequest = connection(maxConcurrentRequestConf).getOrElse(16)
      // The value is read as seconds, e.g. 30 becomes 30 seconds; otherwise one minute.
      requestTimeout = connection(requestTimeoutConf).map(_.seconds).getOrElse(1.minute)
      pageSize = connection(pageSizeConf).getOrElse(100)
      typeFilter = TypeFilter(connection(typeFilterIncludesConf), connection(typeFilterExcludesConf))
      // An absent value means no cache; a value that toBoolean rejects, such as "yes", fails with
      // the property named in the error.
      inventoryCacheEnabled <- connection(enableInventoryCacheConf).map { s =>
        Try(s.toBoolean).mapFailure(e =>
          ConnectorConfigurationException(enableInventoryCacheConf, s"Invalid value: ${e.getMessage}")
        )
      }.getOrElse(Success(false))
      // The driver is loaded only when the cache is on. Durations use ISO-8601 text such as
      // "PT6H". The defaults are an in-memory path, 6 hours expiry, batches of 1000 and a 55
      // minute inventory timeout; read parallelism follows the request concurrency.
      inventoryCachePath = if (inventoryCacheEnabled) {
        // Load the SQLite JDBC driver used by the inventory cache
        Class.forName("org.sqlite.JDBC")
        Some(
          InventoryCacheOptions(
            code,
            connection(cachePathConf).getOrElse(":memory:"),
            cacheExpirationDelay = connection(inventoryCacheExpirationDelayConf)
              .map(JDuration.parse)
              .getOrElse(JDuration.ofHours(6)),
            cacheWriteBatchSize = connection(inventoryCacheBatchSizeConf).getOrElse(1000),
            readParallelism = maxConcurrentRequest,
            inventoryTimeout = connection(inventoryTimeoutConf).map(JDuration.parse).getOrElse(JDuration.ofMinutes(55))
          )
        )
      } else None

      // Opening the cache can fail and then ends the chain; a disabled cache yields Success(None)
      // so the chain continues.
      inventoryCache <- inventoryCachePath match {
        case Some(options) =>
          logger.info(
            "atlas_new_connector cache_enabled=true cache_path='{}' cache_expiration='{}' inventory_timeout='{}' read_parallelism='{}'",
            options.path,
            options.cacheExpirationDelay,
            options.inventoryTimeout,
            options.readParallelism
          )
          cache.InventoryCache.of(options).map(Some(_))

        case None =>
          logger.info("atlas_new_connector cache disabled")
          Success(None)
      }

      client = AtlasRestApiClient(
        code,
        maxConcurrentRequest,
        AtlasRestApiClientOptions(hostname.replaceAll("/$", ""), credential, requestTimeout, pageSize, typeFilter),
        ws
      )
    } yield AtlasConnector(
      code,
      client,
      typeFilter,
      inventoryCache,
      atlasTypesForMinExtInfo
    )).onFailure { e =>
      // Logs the message and stack trace of whichever step failed first, then releases the web
      // client and the actor system that no connector took.
      logger.error("atlas_connector_creation_failed {}", e.getMessage, e)
      ws.close()
      system.terminate()
    }
  }
}

object AtlasConnectorFactory {
  /**
   * The same id supplies the form name and the configuration's connector id.
   */
  val connectorId: ConnectorId = ConnectorId("Atlas")
}
