/*
 * Pf4j entry point for the Hadoop connector; stopping the plugin releases everything held by
 * InventoryCache.
 */
package almero.connector.hadoop

import org.pf4j.Plugin
import org.pf4j.PluginWrapper
import almero.connector.atlas.cache.InventoryCache

class HadoopPlugin(wrapper: PluginWrapper) extends Plugin(wrapper) {
  log.debug("Plugin hadoop-connector-plugin created")

  override def stop(): Unit = {
    InventoryCache.releaseAll()
  }
}
