/*
 * Loads the packaged plug-in jar from target as the host does and checks that it starts with its
 * own plug-in class, exposes four connector factories loaded by the plug-in's class loader, and
 * stops. The jar must be built first: with no match, findFirst().get throws
 * NoSuchElementException.
 */
package almero.connector.hadoop

import almero.stubs.host.Host
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.pf4j.PluginState

import java.nio.file.{Files, Paths}

/** The built plug-in jar, loaded through PF4J as the host loads it. */
class PluginIT {
  @Test def startsWithItsFourConnectorsAndStops(): Unit = {
    val jar = Files.list(Paths.get("target")).filter(_.getFileName.toString.matches("hadoop-connector-plugin-.*\\.jar")).findFirst().get
    val (manager, factories) = Host.load(jar)
    val plugin = manager.getPlugin(Host.pluginId)
    assertEquals(PluginState.STARTED, plugin.getPluginState)
    assertEquals("almero.connector.hadoop.HadoopPlugin", plugin.getPlugin.getClass.getName)
    assertEquals(Set("Hive", "impala", "Hdfs", "Atlas"), factories.map(_.configuration.connectorId.name).toSet)
    factories.foreach(f => assertSame(plugin.getPluginClassLoader, f.getClass.getClassLoader))
    manager.stopPlugins()
    assertEquals(PluginState.STOPPED, plugin.getPluginState)
  }
}
