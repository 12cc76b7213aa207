// Stand-in for the data-catalog host: loads the plug-in jar with PF4J and runs one connector, as the host does.
package almero.stubs.host

import almero.connector.source.*
import almero.connector.spi.DatastorageConnectorFactory
import org.pf4j.{JarPluginManager, PluginManager}

import java.io.FileReader
import java.nio.file.{Path, Paths}
import java.util.Properties
import scala.jdk.CollectionConverters.*
import scala.util.{Failure, Success, Using}

object Host {
  val pluginId = "hadoop-connector-plugin"

  /** Loads and starts the plug-in; its connector factories come with it. */
  def load(pluginJar: Path): (PluginManager, Seq[DatastorageConnectorFactory]) = {
    val manager = new JarPluginManager()
    manager.loadPlugin(pluginJar)
    manager.startPlugins()
    (manager, manager.getExtensions(classOf[DatastorageConnectorFactory], pluginId).asScala.toVector)
  }

  /** The settings of a properties file whose keys are the form's property keys, each read by its property's type. */
  def connection(factory: DatastorageConnectorFactory, file: Path): PropertyValues = {
    val properties = new Properties()
    Using.resource(new FileReader(file.toFile))(properties.load)
    val form = factory.configuration.form.sections.flatMap(_.properties)
    PropertyValues.from(form.flatMap(p => Option(properties.getProperty(p.key.value)).map(v => p -> SourcePropertyValue(p.parse(v)))).toMap)
  }

  private def show(item: SourceItem): Unit = {
    val kind = item match {
      case _: SourceDataset => "Dataset"
      case _: SourceProcess => "Process"
    }
    println(s"$kind ${item.name.value}  path=${item.nativePath.escapedValue}")
    item.description.foreach(d => println(s"  description: ${d.text}"))
    item match {
      case d: SourceDataset =>
        d.fields.foreach(f =>
          println(s"  field #${f.position} ${f.name.value}: ${f.nativeType} (${f.dataType}${if (f.multivaluated) ", multivalued" else ""}) key=${f.key.value}"))
        if (d.primaryKey.nonEmpty) println(s"  primary key: ${d.primaryKey.mkString(", ")}")
      case _ =>
    }
    item.properties.values.toSeq.sortBy(_._1.name).foreach { case (p, v) => println(s"  ${p.name}: ${v.value}") }
    item.inputs.foreach(i => println(s"  input: ${i.path.escapedValue}"))
    item.outputs.foreach(o => println(s"  output: ${o.path.escapedValue}"))
  }

  /** Usage: Host <plugin.jar> <connector-id> <connection.properties> [path ...]
   * Ends the process once the plug-in is unloaded: the Atlas connector's scheduler and HTTP client threads outlive it. */
  def main(args: Array[String]): Unit = {
    try run(args)
    catch { case e: Throwable => Thread.currentThread.getThreadGroup.uncaughtException(Thread.currentThread, e); sys.exit(1) }
    sys.exit(0)
  }

  def run(args: Array[String]): Unit = {
    val (manager, factories) = load(Paths.get(args(0)))
    try {
      println(s"Connectors: ${factories.map(_.configuration.connectorId.name).mkString(", ")}")
      val factory = factories
        .find(_.configuration.connectorId.name.equalsIgnoreCase(args(1)))
        .getOrElse(sys.error(s"No connector ${args(1)}"))
      val configuration = factory.configuration
      println(s"Form ${configuration.form.name}")
      configuration.form.sections.foreach { section =>
        println(s"  [${section.displayName}]")
        section.properties.foreach(p => println(s"    ${p.key.value}: ${p.name}${if (p.required) " (required)" else ""}"))
      }
      println(s"Technical metadata: ${configuration.technicalMetadata.map(_.name).mkString(", ")}")
      println(s"Features: ${configuration.features}")

      factory.newConnector(connection(factory, Paths.get(args(2))), s"${configuration.connectorId.name}-sample") match {
        case Failure(e) => println(s"Connector failed: ${e.getMessage}")
        case Success(connector) =>
          try {
            val paths = if (args.length > 3) Success(args.drop(3).toVector.map(p => ZeePath.from(p).get))
            else connector.inventory().map(_.map(_.path).toVector)
            paths match {
              case Failure(e) => println(s"Inventory failed: ${e.getMessage}")
              case Success(found) =>
                println(s"Inventory: ${found.size} paths")
                found.foreach(p => println(s"  ${p.escapedValue}"))
                found.foreach { path =>
                  connector.extractItems(path) match {
                    case Failure(e)     => println(s"Extraction of ${path.escapedValue} failed: ${e.getMessage}")
                    case Success(items) => items.foreach(show)
                  }
                }
            }
          } finally connector.close()
      }
    } finally {
      manager.stopPlugins()
      manager.unloadPlugins()
    }
  }
}
