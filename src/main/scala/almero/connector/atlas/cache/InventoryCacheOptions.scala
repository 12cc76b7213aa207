/*
 * Immutable case class grouping two strings, two integers and two Durations, compared field by
 * field.
 */
package almero.connector.atlas.cache

import java.time.Duration

case class InventoryCacheOptions(
    connectionCode: String,
    path: String,
    cacheExpirationDelay: Duration,
    cacheWriteBatchSize: Int,
    readParallelism: Int,
    inventoryTimeout: Duration
)
