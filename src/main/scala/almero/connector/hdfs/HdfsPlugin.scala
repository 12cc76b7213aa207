/*
 * Pf4j entry point for the HDFS connector; FileSystemUtils takes its class loader.
 */
package almero.connector.hdfs

import org.pf4j.Plugin
import org.pf4j.PluginWrapper

class HdfsPlugin(wrapper: PluginWrapper) extends Plugin(wrapper) {
  log.debug("Plugin almero.connector.hdfs created")
}
