/*
 * PF4J plugin entry point for the Hive connector; it only logs its creation.
 */
package almero.connector.hive

import org.pf4j.{Plugin, PluginWrapper}

class HivePlugin(wrapper: PluginWrapper) extends Plugin(wrapper) {
  log.debug("Plugin almero.connector.hive created")
}
