/*
 * Declares the Atlas source connection's configuration properties as values of one object, each
 * built by a SourceConnectionConfigurationProperty factory from a fixed UUID, a ConfigPropertyKey
 * and a display name. The factory chosen sets each property's kind: plain string, required string,
 * required password or number. Most keys carry a dotted prefix that groups them into connection,
 * api, cache and filter settings.
 */
package almero.connector.atlas

import almero.connector.config.ConfigPropertyKey
import almero.connector.source.SourceConnectionConfigurationProperty

import java.util.UUID

/**
 * Each id is a UUID literal parsed when the object is first initialised; UUID.fromString throws
 * IllegalArgumentException on a malformed string, so a bad literal fails the first access to any
 * property here.
 */
object AtlasConfiguration {
  /**
   * The only key without a dotted prefix, and built with plain string, unlike the host, username
   * and password.
   */
  val connectionCodeConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("7d09e3f2-ada7-4ba5-b299-0c96d832b215"),
    key = ConfigPropertyKey("code"),
    name = "Connection Code"
  )

  /**
   * Host, username and password are the three properties built with required factories; only the
   * password uses requiredPassword.
   */
  val hostnameConf = SourceConnectionConfigurationProperty.requiredString(
    id = UUID.fromString("586feb0d-c4e3-4970-872d-04dd6852ee47"),
    key = ConfigPropertyKey("connection.url"),
    name = "Atlas Host",
  )

  val usernameConf = SourceConnectionConfigurationProperty.requiredString(
    id = UUID.fromString("7f5170e7-26e8-416c-a667-236b78626961"),
    key = ConfigPropertyKey("connection.username"),
    name = "Username",
  )

  val passwordConf = SourceConnectionConfigurationProperty.requiredPassword(
    id = UUID.fromString("ea613013-a9cd-4258-bc4c-a3340ab1f69f"),
    key = ConfigPropertyKey("connection.password"),
    name = "Password",
  )

  /**
   * The only key under the api prefix rather than connection or cache.
   */
  val minExtInfoConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("64a2f474-832c-45b6-83c0-2b101b5f3db9"),
    key = ConfigPropertyKey("api.min_ext_info.atlas_types"),
    name = "Use minExtInfo for Atlas Types",
  )

  val authenticationScheme = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("deac1f81-1962-4626-a8aa-d7cf3fdc47f3"),
    key = ConfigPropertyKey("connection.authentication_scheme"),
    name = "Authentication Scheme",
  )

  /**
   * Concurrency, timeout, page size and inventory write batch size are all four of the properties
   * built with the number factory.
   */
  val maxConcurrentRequestConf = SourceConnectionConfigurationProperty.number(
    id = UUID.fromString("1db72176-4975-45ef-8db9-ff4eae6d6dfa"),
    key = ConfigPropertyKey("connection.max_concurrent_request"),
    name = "Max Concurrent Request",
  )

  val requestTimeoutConf = SourceConnectionConfigurationProperty.number(
    id = UUID.fromString("efd59e21-f290-48d4-87cc-71ade021479d"),
    key = ConfigPropertyKey("connection.request_timeout"),
    name = "Request Timeout"
  )

  val pageSizeConf = SourceConnectionConfigurationProperty.number(
    id = UUID.fromString("4cb33711-fffb-4a12-ad31-688ceedb5a1f"),
    key = ConfigPropertyKey("connection.request_page_size"),
    name = "Request Page Size"
  )

  val cachePathConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("969e33c7-b223-4b0e-b1f4-71cbca7fdb38"),
    key = ConfigPropertyKey("cache.path"),
    name = "Cache Path"
  )

  /**
   * The inventory cache switch, expiration delay and full-process timeout use the string factory,
   * not number.
   */
  val enableInventoryCacheConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("bd616ae6-9254-4016-93f8-b7b447d49e2e"),
    key = ConfigPropertyKey("cache.inventory.enable"),
    name = "Enable Inventory Cache"
  )

  val inventoryCacheExpirationDelayConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("5fe15b0a-ae04-4dea-9c83-53584057c1f0"),
    key = ConfigPropertyKey("cache.inventory.expiration_delay"),
    name = "Inventory Cache Expiration Delay"
  )

  val inventoryCacheBatchSizeConf = SourceConnectionConfigurationProperty.number(
    id = UUID.fromString("6894f7e6-ccb9-4f2e-a6c5-579c772585b8"),
    key = ConfigPropertyKey("cache.inventory.write_batch_size"),
    name = "Inventory Cache Write Batch Size"
  )

  val inventoryTimeoutConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("d0c593bc-869f-4dcd-95b2-7430a5489bb4"),
    key = ConfigPropertyKey("cache.inventory.timeout"),
    name = "Inventory Full Process Timeout"
  )

  /**
   * Type includes and excludes are two separate string properties sharing the filter.atlas_type
   * prefix.
   */
  val typeFilterIncludesConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("d2011da2-e67c-40b1-8b28-c0a36fbdfe6c"),
    key = ConfigPropertyKey("filter.atlas_type.includes"),
    name = "Filter by Atlas Type Includes"
  )

  val typeFilterExcludesConf = SourceConnectionConfigurationProperty.string(
    id = UUID.fromString("38e1e3bd-1611-425c-ac65-0b608b43cf8c"),
    key = ConfigPropertyKey("filter.atlas_type.excludes"),
    name = "Filter by Atlas Type Excludes"
  )
}
