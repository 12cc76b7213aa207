/*
 * Wraps the Atlas v2 REST API behind calls that return a Future: listing active datasets for each
 * inventory type page by page, turning qualified names into entity ids and back, and loading a
 * full entity. Every call builds an authenticated WS request. executeRequest then blocks on the
 * response inside a fixed thread pool kept per connection, so the pool size caps how many requests
 * run at once, and readBodyAs decodes the body with a Play JSON Reads. The companion caches one
 * such pool per connection id and passes it to each client it builds, while lighter Future
 * transformations run on the global context. Non-2xx statuses, timeouts and decoding errors come
 * back as failed futures.
 */
package almero.connector.atlas.client

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{ConcurrentHashMap, Executors, ThreadFactory}
import java.util.stream.Collectors
import org.slf4j.LoggerFactory
import play.api.libs.json._
import play.api.libs.ws.JsonBodyWritables._
import play.api.libs.ws._
import almero.connector.atlas._
import almero.connector.atlas.ActiveStatus.isActive
import almero.connector.commons.log.TracingContext
import almero.connector.libs.scala.Extensions._
import java.util.concurrent.TimeoutException
import scala.concurrent.duration.{Duration, _}
import scala.concurrent.{Await, ExecutionContext, ExecutionContextExecutor, Future, Promise}
import scala.reflect.{ClassTag, classTag}
import scala.util.control.NonFatal
import scala.util.{Failure, Success, Try}

/**
 * pageSize is sent as the limit of each search page. requestTimeout is set as the WS request
 * timeout and also, plus one second, bounds the blocking wait in executeRequest.
 */
case class AtlasRestApiClientOptions(
    serverUrl: String,
    credential: Credential,
    requestTimeout: Duration,
    pageSize: Int,
    typeFilter: TypeFilter
)

class AtlasRestApiClient private[atlas] (
    options: AtlasRestApiClientOptions,
    ws: StandaloneWSClient,
    atlasRequestExecutionContext: ExecutionContext
) {
  /**
   * Used only for combinators such as map and flatMap; the blocking waits on HTTP responses run on
   * atlasRequestExecutionContext instead.
   */
  implicit private val ec: ExecutionContextExecutor = ExecutionContext.global
  private val logger = LoggerFactory.getLogger(classOf[AtlasRestApiClient])

  def listAllDataset(ctx: TracingContext): Future[Seq[EntitySummary]] = {
    // Filled concurrently by the andThen callbacks of each type's listing. It holds only the types
    // whose listing succeeded and is read only for the success log.
    val counters = new ConcurrentHashMap[DatasetType, Long]()

    val inventoryTypes = options.typeFilter.inventoryTypes

    // Starting from a successful Future and doing the work in flatMap turns an exception thrown
    // while starting any listDataset into a failed result instead of a synchronous throw.
    val result = Future
      .successful(inventoryTypes)
      .flatMap { dTypes =>
        // All types are listed in parallel. If any type fails, the whole sequence fails and the
        // lists already fetched are dropped.
        Future.sequence(dTypes.map { dataType =>
          listDataset(ctx, dataType).andThen { case Success(value) => counters.put(dataType, value.size.toLong) }
        })
      }
      .map(_.flatten)

    // The logging branch is attached as a side effect; the caller gets the original result, which
    // does not wait for this logging.
    result.andThen {
      case Success(_) =>
        val counts =
          counters.entrySet.stream.map(e => s"${e.getKey}: ${e.getValue}").collect(Collectors.joining("\n        "))
        logger.info("atlas_list_all_datasets_success {}\n    item found\n        {}", ctx, counts)
      case Failure(e) => logger.error("list_all_datasets_failure {} {}", ctx, e.getMessage)
    }

    result
  }

  /** The Atlas API allows to list up to N entities at a time and to paginate through the pages of results. */
  private[client] def listDataset(ctx: TracingContext, datasetType: DatasetType): Future[Seq[EntitySummary]] = {
    val endpoint = "api/atlas/v2/search/basic"

    /* Pages through the results until the server returns an empty page. */
    def recursiveListDataset(offset: Int, response: Seq[EntitySummary]): Future[Seq[EntitySummary]] = {
      val parameters = Vector(
        "typeName" -> datasetType.encoded,
        "offset" -> offset.toString,
        "limit" -> options.pageSize.toString,
        "excludeDeletedEntities" -> "true"
      )
      getAtlasApi[AtlasSearchResult](ctx, endpoint, parameters).flatMap { p =>
        // A missing entities field is treated as an empty page and ends the paging.
        val rawItems = p.entities.getOrElse(Seq.empty)
        val rawCount = rawItems.size

        if (rawCount > 0) {
          val items = rawItems
            .filter { item =>
              val active = isActive(item.status)
              if (!active) {
                logger.warn(
                  "list_datasets_inactive_item_found {} status='{}' guid='{}' entity_type='{}' qualified_name='{}'",
                  ctx,
                  item.status,
                  item.guid,
                  datasetType,
                  item.attributes.qualifiedName
                )
              }
              active
            }
            .map(item => EntitySummary(datasetType, item.guid, item.attributes.qualifiedName))
          // The offset grows by the raw page size, inactive items included, so the next request
          // starts after everything the server returned, not just after what was kept.
          recursiveListDataset(offset + rawItems.size, response ++ items)
        } else {
          Future.successful(response)
        }
      }
    }

    recursiveListDataset(0, Vector())
  }

  def findEntityIdByQualifiedName(ctx: TracingContext, entityType: EntityType, qualifiedName: String): Future[String] =
    // The limit of 2 is enough to tell one match from several without fetching every duplicate.
    postAtlasApi[AtlasSearchResult, AtlasSearchRequest](
      ctx,
      s"api/atlas/v2/search/basic",
      parameters = Seq.empty,
      body = AtlasSearchRequest(
        excludeDeletedEntities = Some(true),
        limit = Some(2),
        typeName = Some(entityType.encoded),
        entityFilters = Some(
          FilterCriteria(
            attributeName = Some("qualifiedName"),
            attributeValue = Some(qualifiedName),
            operator = Some(AtlasSearchOperator.EQ)
          )
        )
      )
    ).flatMap { p =>
      // Zero matches and two or more matches both become failed futures with ApiResponseException;
      // only exactly one guid succeeds.
      p.entities.getOrElse(Seq.empty).map(_.guid) match {
        case Seq() =>
          logger.error(
            "atlas_find_entity_by_qname_not_found {} entity_type='{}' qualified_name='{}'",
            ctx,
            entityType.encoded,
            qualifiedName: Any
          )
          Future.failed(
            new ApiResponseException(
              s"Entity '${entityType.encoded}' with qualified name '$qualifiedName' not found"
            )
          )
        case Seq(item) => Future.successful(item)
        // Only the first two ids are logged, because the search never returns more than two.
        case Seq(a, b, _*) =>
          logger.error(
            "atlas_find_entity_by_qname_duplicates_found {} entity_type='{}' qualified_name='{}' ids=['{}', '{}']",
            ctx,
            entityType.encoded,
            qualifiedName: Any,
            a,
            b
          )
          Future.failed(
            new ApiResponseException(
              s"Entity '${entityType.encoded}' with qualified name '$qualifiedName' not found"
            )
          )
      }
    }

  def findQualifiedNameByEntityId(ctx: TracingContext, guid: String): Future[String] =
    // Reads only the entity header and returns its qualifiedName attribute.
    getAtlasApi[AtlasEntityHeader](ctx, s"api/atlas/v2/entity/guid/$guid/header", Seq.empty)
      .map(_.attributes.qualifiedName)

  def loadEntity(
      ctx: TracingContext,
      entityType: String,
      guid: String,
      shouldUseMinExtInfo: Boolean = false
  ): Future[LoadEntityResponse] =
    // Entity types that LoadEntityResponse.supportedEntityTypes rejects fail right away with
    // UnsupportedEntity, without any HTTP request.
    if (LoadEntityResponse.supportedEntityTypes(entityType)) {
      getAtlasApi[LoadEntityResponse](
        ctx,
        s"api/atlas/v2/entity/guid/$guid?minExtInfo=$shouldUseMinExtInfo",
        Seq.empty
      ).map { response =>
          // Builds a debug summary that counts the parsed referred entities by runtime class name,
          // while entries with an empty value are counted separately as unparsed.
          val parsedReferred = response.referredEntities.values.flatten.toList
          val byType = parsedReferred
            .groupBy(_.getClass.getSimpleName)
            .map { case (k, v) => s"$k=${v.size}" }
            .mkString(", ")
          logger.debug(
            "atlas_load_entity_result {} entity_type='{}' guid='{}' referred_entities_total={} parsed=[{}] unparsed={}",
            ctx,
            entityType,
            guid,
            response.referredEntities.size: Integer,
            byType,
            response.referredEntities.values.count(_.isEmpty): Integer
          )
          response
        }
        .mapFailure {
          // A decoding failure becomes UnsupportedEntity only when readBodyAs could recover the
          // entity's typeName from the raw JSON. Otherwise the original JsonParsingException is
          // kept.
          case e: JsonParsingException =>
            e.entityTypeName match {
              case Some(typeName) =>
                logger.debug("atlas_load_entity parsing failed", e)
                new UnsupportedEntity(s"$typeName cannot be extracted as entity")
              case None => e
            }
          case any => any
        }
    } else {
      Future.failed(new UnsupportedEntity(s"$entityType cannot be loaded as entity"))
    }

  private def getAtlasApi[A: ClassTag](ctx: TracingContext, endpoint: String, parameters: Seq[(String, String)])(
      implicit r: Reads[A]
  ): Future[A] =
    Future
      .fromTry(Try {
        ws
          .url(s"${options.serverUrl}/$endpoint")
          .withAuth(options.credential.username, options.credential.password, authScheme(options.credential))
          .withQueryStringParameters(parameters: _*)
          .withRequestTimeout(options.requestTimeout)
      })
      .map { request =>
        val httpRequestText = s"http_request='GET ${request.uri.toASCIIString}'"
        (request, httpRequestText)
      }
      .flatMap {
        case (request, httpRequestText) =>
          for {
            // The for-comprehension runs the request first and decodes its body only after a 2xx
            // response.
            response <- executeRequest(ctx, request, _.get(), httpRequestText)
            parsedResult <- readBodyAs[A](response, request.uri.toASCIIString)
          } yield parsedResult
      }

  private def postAtlasApi[A: ClassTag, B: ClassTag](
      ctx: TracingContext,
      endpoint: String,
      parameters: Seq[(String, String)],
      body: B
  )(implicit
      r: Reads[A],
      w: Writes[B]
  ): Future[A] =
    Future
      .fromTry(Try {
        ws
          .url(s"${options.serverUrl}/$endpoint")
          .withAuth(options.credential.username, options.credential.password, authScheme(options.credential))
          .withQueryStringParameters(parameters: _*)
          .withRequestTimeout(options.requestTimeout)
      })
      .map { request =>
        val requestBody = Json.toJson(body)
        val httpRequestText =
          // Json.toJson runs whatever the log level; the serialized body is only added to the
          // logged request text when debug is on.
          if (logger.isDebugEnabled)
            s"http_request='POST ${request.uri.toASCIIString}'\n\t${requestBody.toString}"
          else
            s"http_request='POST ${request.uri.toASCIIString}'"
        (request, requestBody, httpRequestText)
      }
      .flatMap {
        case (request, requestBody, httpRequestText) =>
          for {
            response <- executeRequest(ctx, request, _.post(requestBody), httpRequestText)
            parsedResult <- readBodyAs[A](response, request.uri.toASCIIString)
          } yield parsedResult
      }

  private def executeRequest(
      ctx: TracingContext,
      request: StandaloneWSRequest,
      requestAction: StandaloneWSRequest => Future[StandaloneWSRequest#Response],
      httpRequestText: String
  ): Future[String] = {

    // The promise links the caller's future to the work queued on the connection's pool. It is
    // completed with the Try built below.
    val promise = Promise[String]()
    Future(
      {
        logger.debug("atlas_request {} {}", ctx, httpRequestText)
        val startTime = System.nanoTime()
        val body: Try[String] =
          try {
            // Blocks a pool thread, so at most the pool size of requests wait at once per
            // connection. The extra second lets the WS timeout of the request, for example 30 s
            // against a wait of 31 s, normally fire first.
            val response = Await.result(requestAction(request), options.requestTimeout + 1.second)
            // Any status from 200 through 299 counts as success, so 204 succeeds and 301 fails.
            if (200 <= response.status && response.status < 300) {
              logger.info(
                "atlas_request_success {} status='{} {}' duration='{} ms' {}",
                ctx,
                response.status: Integer,
                response.statusText,
                ((System.nanoTime() - startTime) / 1000000): java.lang.Long,
                httpRequestText
              )
              logger.trace("atlas_response_content {} {}\n     {}", ctx, httpRequestText, response.body)
              Success(response.body)
            } else {
              logger.warn(
                "atlas_request_failure {} status='{} {}' duration='{} ms' {}",
                ctx,
                response.status: Integer,
                response.statusText,
                ((System.nanoTime() - startTime) / 1000000): java.lang.Long,
                httpRequestText
              )
              logger.debug("atlas_response_content {} {}\n     {}", ctx, httpRequestText, response.body)
              // The body of a failed response is logged only at debug level and is not put into
              // the exception.
              Failure(new ApiResponseException(s"Atlas request failed status='${response.status} ${response.statusText}'"))
            }
          } catch {
            // Timeouts and other non-fatal errors complete the promise with a Failure. Interrupts
            // and fatal throwables are logged and then rethrown on the pool thread.
            case e: TimeoutException =>
              warn(
                "atlas_request_timeout {} requestTimeout='{}' duration='{} ms' {}",
                e,
                ctx,
                options.requestTimeout,
                ((System.nanoTime() - startTime) / 1000000): java.lang.Long,
                httpRequestText
              )
              Failure(e)
            case e: InterruptedException =>
              warn(
                "atlas_request_interrupted {} duration='{} ms' {}",
                e,
                ctx,
                ((System.nanoTime() - startTime) / 1000000): java.lang.Long,
                httpRequestText
              )
              throw e
            case NonFatal(e) =>
              warn(
                "atlas_request_failure {} duration='{} ms' {} {}",
                e,
                ctx,
                ((System.nanoTime() - startTime) / 1000000): java.lang.Long,
                httpRequestText,
                e.getMessage
              )
              Failure(e)
            case t: Throwable =>
              warn(
                "atlas_request_failure {} duration='{} ms' {} {}",
                t,
                ctx,
                ((System.nanoTime() - startTime) / 1000000): java.lang.Long,
                httpRequestText,
                t.getMessage
              )
              throw t
          }
        promise.complete(body)
      }
    )(atlasRequestExecutionContext)
    promise.future
  }

  private def readBodyAs[A: ClassTag](
      res: String,
      url: => String
  )(implicit
      r: Reads[A]
  ): Future[A] = {
    // Renders each JSON path with its validation messages, and any message arguments, on indented
    // lines so the exception text can be read.
    def displayErrors(errors: collection.Seq[(JsPath, collection.Seq[JsonValidationError])]) =
      errors
        .map { case (path, errs) =>
          s"$path: ${errs
            .map { err =>
              val indent = " " * 12
              val args =
                if (err.args.isEmpty) ""
                else err.args.mkString(s"\n${indent}with: ", s"\n${indent}and: ", "")
              s"${indent}error: ${err.messages.mkString(", ")}$args"
            }
            .mkString("\n", "\n", "")}"
        }
        .mkString("\n")

    // A body that is not valid JSON makes Json.parse throw. Because readBodyAs runs inside the
    // caller's flatMap, this becomes a failed future.
    val jsValue = Json.parse(res)
    jsValue.validate[A] match {
      case JsSuccess(value, _) => Future.successful(value)
      case JsError(_errors) =>
        // Reads root.entity.typeName straight from the raw JSON. It yields None if any step is
        // missing or is not a string, so loadEntity can tell which entity type failed to decode.
        val entityTypeName: Option[String] = for {
          root <- jsValue.asOpt[JsObject]
          entity <- root.value.get("entity")
          entity <- entity.asOpt[JsObject]
          typeName <- entity.value.get("typeName")
          typeName <- typeName.validate[String].asOpt
        } yield typeName

        Future.failed(
          new JsonParsingException(
            entityTypeName,
            s"""
             |    Failed decoding response from $url
             |    Json errors (parsing to '${classTag[A].runtimeClass.getName}'):
             |        ${displayErrors(_errors)}
             |    Body content:
             |        $jsValue
          """.stripMargin
          )
        )
    }
  }

  /**
   * SLF4J treats a trailing Throwable argument as the exception to print, so the stack trace is
   * appended only when debug is enabled; otherwise only the message is logged.
   */
  private def warn(msg: String, throwable: Throwable, arguments: Any*): Unit =
    if (logger.isDebugEnabled) {
      logger.warn(msg, (arguments :+ throwable).map(_.asInstanceOf[AnyRef]): _*)
    } else {
      logger.warn(msg, arguments.map(_.asInstanceOf[AnyRef]): _*)
    }

  private def authScheme(credential: Credential): WSAuthScheme =
    // Maps each AuthScheme of the credential one to one onto the matching WS auth scheme.
    credential.authScheme match {
      case AuthScheme.Basic    => WSAuthScheme.BASIC
      case AuthScheme.Digest   => WSAuthScheme.DIGEST
      case AuthScheme.Ntlm     => WSAuthScheme.NTLM
      case AuthScheme.Spnego   => WSAuthScheme.SPNEGO
      case AuthScheme.Kerberos => WSAuthScheme.KERBEROS
    }

}

object AtlasRestApiClient {

  private val logger = LoggerFactory.getLogger(classOf[AtlasRestApiClient])

  /**
   * Holds one executor per connection id for the life of the JVM, shared by every client created
   * for that connection.
   */
  private val requestExecutionContextByConnection = new ConcurrentHashMap[String, ExecutionContext]()

  def apply(
      connectionId: String,
      maxConcurrentRequest: Int,
      options: AtlasRestApiClientOptions,
      ws: StandaloneWSClient
  ): AtlasRestApiClient = {

    // computeIfAbsent creates the pool only on the first call for a connection id, so that call's
    // maxConcurrentRequest fixes the pool size; later calls with another value reuse the existing
    // pool.
    val connectionEc = requestExecutionContextByConnection.computeIfAbsent(
      connectionId,
      cid => {
        val threadFactory = new AtlasRequestThreadFactory(cid)
        logger.info("atlas_create_request_execution_context: {}, maxConnectionRequest={}", cid, maxConcurrentRequest)
        ExecutionContext.fromExecutorService(Executors.newFixedThreadPool(maxConcurrentRequest, threadFactory))
      }
    )

    logger.debug("atlas_create_rest_api_client for '{}'", connectionId)
    logger.debug("atlas_create_rest_api_client maxConcurrentRequest='{}'", maxConcurrentRequest)
    logger.debug("atlas_create_rest_api_client requestTimeout='{}'", options.requestTimeout)
    logger.debug("atlas_create_rest_api_client pageSize='{}'", options.pageSize)

    new AtlasRestApiClient(options, ws, connectionEc)
  }

}

class AtlasRequestThreadFactory(connectionId: String) extends ThreadFactory {
  val threadIndex = new AtomicInteger(0)
  val name = s"atlas-request-${clean(connectionId)}"
  /**
   * Lowercases the id and replaces each run of characters other than letters, digits, hyphen and
   * underscore with one underscore. For example, "My Conn.1" becomes "my_conn_1".
   */
  private def clean(txt: String) = txt.toLowerCase.replaceAll("[^-_a-z0-9]+", "_")

  override def newThread(r: Runnable): Thread = {
    // Threads are numbered from 1 per factory, giving names such as atlas-request-my_conn_1-1.
    val thread = new Thread(r, s"$name-${threadIndex.incrementAndGet()}")
    // Daemon threads keep these cached pools, which are never shut down here, from holding the JVM
    // open on exit.
    thread.setDaemon(true)
    thread
  }
}
