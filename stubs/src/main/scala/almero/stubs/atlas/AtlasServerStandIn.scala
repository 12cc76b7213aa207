// Stand-in for an Apache Atlas server: the REST API v2 calls the Atlas connector makes (basic search, entity
// header, entity with its referred entities), behind HTTP basic auth, answered from a JSON data file of entities
// in Atlas's own shape.
package almero.stubs.atlas

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.*

import java.net.{InetAddress, InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path, Paths}
import java.util.Base64

/** The answers, by method, path, query and body; None where Atlas answers 404. */
final class AtlasApi(entities: Seq[JsObject]) {
  private val byGuid = entities.map(e => (e \ "guid").as[String] -> e).toMap

  private def summary(e: JsObject, names: String*): JsObject =
    Json.obj("typeName" -> (e \ "typeName").as[String], "guid" -> (e \ "guid").as[String], "status" -> (e \ "status").as[String],
      "attributes" -> JsObject(names.flatMap(n => (e \ "attributes" \ n).toOption.map(n -> _))))

  /** Entities of `typeName` whose attributes match, DELETED ones left out on request, paged by offset and limit. */
  private def search(typeName: Option[String], excludeDeleted: Boolean, attribute: Option[(String, JsValue)], offset: Int, limit: Int) = {
    val found = entities
      .filter(e => typeName.forall(t => (e \ "typeName").asOpt[String].contains(t)))
      .filter(e => !excludeDeleted || !(e \ "status").asOpt[String].contains("DELETED"))
      .filter(e => attribute.forall { case (name, value) => (e \ "attributes" \ name).toOption.contains(value) })
      .slice(offset, offset + limit)
    // Each found entity carries only typeName, guid, status and its qualifiedName and name
    // attributes. Atlas's own entity headers also carry fields such as displayText and
    // classificationNames.
    if (found.isEmpty) Json.obj() else Json.obj("entities" -> found.map(summary(_, "qualifiedName", "name")))
  }

  /** Every known entity that the attributes name by guid, at any depth. */
  private def referred(value: JsValue): Seq[JsObject] = value match {
    case o: JsObject =>
      (o \ "guid").asOpt[String].flatMap(byGuid.get).toSeq ++ o.values.toSeq.flatMap(referred)
    case JsArray(items) => items.toSeq.flatMap(referred)
    case _              => Nil
  }

  def answer(method: String, path: String, query: Map[String, String], body: String): Option[JsValue] = {
    val Entity = "/api/atlas/v2/entity/guid/([^/]+)(/header)?".r
    (method, path) match {
      case ("GET", "/api/atlas/v2/search/basic") =>
        Some(search(query.get("typeName"), query.get("excludeDeletedEntities").contains("true"), None,
          query.get("offset").fold(0)(_.toInt), query.get("limit").fold(100)(_.toInt)))
      case ("POST", "/api/atlas/v2/search/basic") =>
        val request = Json.parse(body)
        val filter  = request \ "entityFilters"
        val attribute = (filter \ "attributeName").asOpt[String].map { name =>
          val operator = (filter \ "operator").asOpt[String].getOrElse("eq")
          // Only an equality filter on a single attribute is read. Atlas also accepts operators
          // such as contains, startsWith and comparisons, as well as nested criterion lists; here
          // any other operator fails with 400.
          require(operator == "eq" || operator == "=", s"Unsupported operator $operator")
          name -> JsString((filter \ "attributeValue").as[String])
        }
        Some(search((request \ "typeName").asOpt[String], (request \ "excludeDeletedEntities").asOpt[Boolean].contains(true), attribute,
          (request \ "offset").asOpt[Int].getOrElse(0), (request \ "limit").asOpt[Int].getOrElse(100)))
      case ("GET", Entity(guid, "/header")) => byGuid.get(guid).map(summary(_, "qualifiedName", "name"))
      case ("GET", Entity(guid, null)) =>
        byGuid.get(guid).map { entity =>
          val minimal = query.get("minExtInfo").contains("true")
          // Referred entities are collected only from the attributes map. Atlas also gathers the
          // entities named in relationshipAttributes.
          val others  = referred(entity \ "attributes" getOrElse JsNull).distinct.filter(_ != entity)
          Json.obj("entity" -> entity, "referredEntities" -> JsObject(others.map { e =>
            (e \ "guid").as[String] -> (if (minimal) summary(e, "qualifiedName", "name") else e)
          }))
        }
      case _ => None
    }
  }
}

/** A running stand-in on localhost; `port` 0 takes a free port. */
final class AtlasServerStandIn(dataFile: Path, port: Int, user: String, password: String) {
  private val api      = new AtlasApi(Json.parse(Files.readAllBytes(dataFile)).as[Seq[JsObject]])
  private val expected = "Basic " + Base64.getEncoder.encodeToString(s"$user:$password".getBytes(UTF_8))
  private val server   = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress, port), 0)

  server.createContext("/", (exchange: HttpExchange) => {
    val query = Option(exchange.getRequestURI.getRawQuery).toSeq.flatMap(_.split('&')).map(_.split("=", 2)).collect {
      case Array(k, v) => URLDecoder.decode(k, UTF_8) -> URLDecoder.decode(v, UTF_8)
    }.toMap
    val body = new String(exchange.getRequestBody.readAllBytes(), UTF_8)
    val (status, text) =
      if (exchange.getRequestHeaders.getFirst("Authorization") != expected) 401 -> """{"errorMessage":"Unauthorized"}"""
      else
        try api.answer(exchange.getRequestMethod, exchange.getRequestURI.getPath, query, body) match {
          case Some(json) => 200 -> Json.stringify(json)
          case None       => 404 -> """{"errorMessage":"Not found"}"""
        }
        catch { case e: IllegalArgumentException => 400 -> Json.stringify(Json.obj("errorMessage" -> e.getMessage)) }
    val bytes = text.getBytes(UTF_8)
    exchange.getResponseHeaders.set("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.length)
    exchange.getResponseBody.write(bytes)
    exchange.close()
  })
  server.start()

  def localPort: Int = server.getAddress.getPort
  def stop(): Unit   = server.stop(0)
}

/** Usage: AtlasServerStandIn <entities.json> <port> <user> <password> */
object AtlasServerStandIn {
  def main(args: Array[String]): Unit = {
    val server = new AtlasServerStandIn(Paths.get(args(0)), args(1).toInt, args(2), args(3))
    println(s"Atlas stand-in listening on http://localhost:${server.localPort}")
  }
}
