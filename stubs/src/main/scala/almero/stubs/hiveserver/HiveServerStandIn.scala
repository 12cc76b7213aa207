// Stand-in for a HiveServer2 (and the Impala daemon behind the Impala driver stand-in): a TCLIService
// Thrift server, built on the Thrift classes of the hive-jdbc standalone jar, that answers catalog
// statements from a JSON data file. It runs no SQL.
package almero.stubs.hiveserver

import org.apache.hive.org.apache.thrift.protocol.TBinaryProtocol
import org.apache.hive.org.apache.thrift.server.TThreadPoolServer
import org.apache.hive.org.apache.thrift.transport.{TSSLTransportFactory, TServerSocket, TServerTransport}
import org.apache.hive.service.rpc.thrift.*
import play.api.libs.json.{Json, Reads}

import java.net.{InetAddress, InetSocketAddress}
import java.nio.ByteBuffer
import java.nio.file.{Files, Path, Paths}
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import scala.jdk.CollectionConverters.*

final case class Column(name: String, `type`: String, comment: String = "", primaryKey: Boolean = false, nullable: Boolean = true)
final case class Table(
    name: String,
    columns: Seq[Column],
    partitionColumns: Seq[Column] = Nil,
    owner: String = "hive",
    createTime: String = "",
    location: String = "",
    tableType: String = "MANAGED_TABLE",
    serde: String = "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe",
    comment: String = "",
    parameters: Map[String, String] = Map.empty,
    kudu: Boolean = false
)
final case class Database(name: String, tables: Seq[Table])
final case class Catalog(databases: Seq[Database])

object Catalog {
  private implicit val columnReads: Reads[Column]     = Json.using[Json.WithDefaultValues].reads[Column]
  private implicit val tableReads: Reads[Table]       = Json.using[Json.WithDefaultValues].reads[Table]
  private implicit val databaseReads: Reads[Database] = Json.reads[Database]
  private val catalogReads: Reads[Catalog]            = Json.reads[Catalog]

  def read(path: Path): Catalog = Json.parse(Files.readAllBytes(path)).as(catalogReads)
}

/** A statement's result: column names and types (STRING or BOOLEAN), and rows of String or Boolean cells. */
final case class Result(columns: Seq[(String, TTypeId)], rows: Seq[Seq[Any]])

/** Answers the statements of one session against the catalog. */
final class CatalogStatements(catalog: Catalog) {
  private val Identifier = """(?:`((?:[^`]|``)+)`|([\w.]+))"""
  private val ShowDatabases = """(?is)show\s+(?:databases|schemas)""".r
  private val ShowTables    = s"""(?is)show\\s+tables(?:\\s+in\\s+$Identifier)?""".r
  private val Use           = s"""(?is)use\\s+$Identifier""".r
  private val Describe      = s"""(?is)describe\\s+(formatted\\s+)?$Identifier\\.$Identifier""".r
  private val Invalidate    = s"""(?is)invalidate\\s+metadata\\s+$Identifier\\.$Identifier""".r

  private def name(quoted: String, plain: String) = Option(quoted).map(_.replace("``", "`")).getOrElse(plain)
  private def strings(names: String*)             = names.map(_ -> TTypeId.STRING_TYPE)

  /** The result of `sql`, None for a statement without one; an unknown statement or object throws. */
  def execute(sql: String, session: Session): Option[Result] = sql.trim.stripSuffix(";").trim match {
    case ShowDatabases()  => Some(Result(strings("database_name"), catalog.databases.map(d => Seq(d.name))))
    case ShowTables(q, p) =>
      val db = if (q == null && p == null) session.database else name(q, p)
      Some(Result(strings("tab_name"), database(db).tables.map(t => Seq(t.name))))
    case Use(q, p)                   => session.database = database(name(q, p)).name; None
    case Invalidate(dq, dp, tq, tp)  => table(name(dq, dp), name(tq, tp)); None
    case Describe(formatted, dq, dp, tq, tp) =>
      val db = database(name(dq, dp))
      val t  = table(db.name, name(tq, tp))
      Some(if (formatted != null) describeFormatted(db, t) else describe(t))
    // Only these statements are recognised: SHOW DATABASES or SCHEMAS, SHOW TABLES, USE, DESCRIBE
    // [FORMATTED] db.table and INVALIDATE METADATA db.table. Any other SQL, a SELECT included, is
    // an error, and DESCRIBE of an unqualified table is rejected, whereas Hive resolves it in the
    // current database.
    case other => throw new IllegalArgumentException(s"Unsupported statement: $other")
  }

  private def database(db: String) =
    catalog.databases.find(_.name.equalsIgnoreCase(db)).getOrElse(throw new IllegalArgumentException(s"Database does not exist: $db"))

  private def table(db: String, name: String) =
    database(db).tables.find(_.name.equalsIgnoreCase(name)).getOrElse(throw new IllegalArgumentException(s"Table not found: $db.$name"))

  /** Kudu tables also give primary_key and nullable, as BOOLEAN columns. */
  private def describe(t: Table) =
    if (t.kudu)
      Result(strings("name", "type", "comment") ++ Seq("primary_key" -> TTypeId.BOOLEAN_TYPE, "nullable" -> TTypeId.BOOLEAN_TYPE),
        t.columns.map(c => Seq(c.name, c.`type`, c.comment, c.primaryKey, c.nullable)))
    else Result(strings("name", "type", "comment"), t.columns.map(c => Seq(c.name, c.`type`, c.comment)))

  /** Hive's layout: columns, partition columns, then labelled details with the table parameters. */
  private def describeFormatted(db: Database, t: Table) = {
    val blank   = Seq("", null, null)
    val columns = Seq("# col_name", "data_type", "comment") +: t.columns.map(c => Seq(c.name, c.`type`, c.comment))
    val partitions =
      if (t.partitionColumns.isEmpty) Nil
      else blank +: Seq("# Partition Information", null, null) +: Seq("# col_name", "data_type", "comment") +:
        t.partitionColumns.map(c => Seq(c.name, c.`type`, c.comment))
    val handler    = if (t.kudu) Map("storage_handler" -> "org.apache.hadoop.hive.kudu.KuduStorageHandler", "kudu.table_name" -> t.name) else Map.empty
    val parameters = (Option(t.comment).filter(_.nonEmpty).map("comment" -> _) ++ t.parameters ++ handler).map { case (k, v) => Seq("", k, v) }
    val details = Seq(
      blank,
      Seq("# Detailed Table Information", null, null),
      Seq("Database:", db.name, null),
      Seq("Owner:", t.owner, null),
      Seq("CreateTime:", t.createTime, null)
    ) ++ Option(t.location).filter(_.nonEmpty).map(Seq("Location:", _, null)) ++ Seq(
      Seq("Table Type:", t.tableType, null),
      Seq("Table Parameters:", null, null)
    ) ++ parameters ++ Seq(blank, Seq("# Storage Information", null, null), Seq("SerDe Library:", t.serde, null))
    Result(strings("col_name", "data_type", "comment"), columns ++ partitions ++ details)
  }
}

final class Session(var database: String)

/** The Thrift service: statements run when executed; their results are fetched in one page after another. */
final class HiveServerHandler(statements: CatalogStatements, credentials: Option[(String, String)]) extends TCLIService.Iface {
  private final class Operation(val result: Option[Result], var offset: Int = 0)

  private val sessions   = new ConcurrentHashMap[ByteBuffer, Session]()
  private val operations = new ConcurrentHashMap[ByteBuffer, Operation]()

  /** Sessions opened and not yet closed. */
  def openSessions: Int = sessions.size

  private def ok    = new TStatus(TStatusCode.SUCCESS_STATUS)
  private def error(message: String) = {
    val status = new TStatus(TStatusCode.ERROR_STATUS)
    status.setErrorMessage(message)
    status.setSqlState("42000")
    status
  }
  private def newHandle() = {
    def bytes = { val id = UUID.randomUUID(); ByteBuffer.allocate(16).putLong(id.getMostSignificantBits).putLong(id.getLeastSignificantBits).flip() }
    new THandleIdentifier(bytes, bytes)
  }

  override def OpenSession(req: TOpenSessionReq): TOpenSessionResp = {
    // The client's protocol version is echoed back as the server's own. HiveServer2 answers with
    // the lower of the client's version and its own.
    val response = new TOpenSessionResp(ok, req.getClient_protocol)
    response.setConfiguration(new java.util.HashMap[String, String]())
    credentials match {
      // Credentials are compared with the user and password in the open-session request, over a
      // plain socket with no SASL handshake. A HiveServer2 in its default authentication mode
      // expects a SASL transport, so a client must connect here as to a noSasl server.
      case Some((user, password)) if user != req.getUsername || password != req.getPassword =>
        response.setStatus(error(s"Authentication failed for user ${req.getUsername}"))
      case _ =>
        val handle = newHandle()
        sessions.put(handle.bufferForGuid(), new Session("default"))
        response.setSessionHandle(new TSessionHandle(handle))
    }
    response
  }

  override def CloseSession(req: TCloseSessionReq): TCloseSessionResp = {
    // Only the session is removed; its operations stay in the map. HiveServer2 closes a session's
    // operations along with it.
    sessions.remove(req.getSessionHandle.getSessionId.bufferForGuid())
    new TCloseSessionResp(ok)
  }

  override def ExecuteStatement(req: TExecuteStatementReq): TExecuteStatementResp =
    Option(sessions.get(req.getSessionHandle.getSessionId.bufferForGuid())) match {
      case None => new TExecuteStatementResp(error("Invalid session"))
      case Some(session) =>
        try {
          // The statement runs at once on the calling thread, and runAsync is ignored, so the
          // operation has finished before its handle is returned.
          val result = statements.execute(req.getStatement, session)
          val handle = newHandle()
          operations.put(handle.bufferForGuid(), new Operation(result))
          val response = new TExecuteStatementResp(ok)
          response.setOperationHandle(new TOperationHandle(handle, TOperationType.EXECUTE_STATEMENT, result.isDefined))
          response
        } catch { case e: IllegalArgumentException => new TExecuteStatementResp(error(e.getMessage)) }
    }

  /**
   * FINISHED is reported for any handle, even one that is closed or was never issued. HiveServer2
   * gives an error for an unknown operation.
   */
  override def GetOperationStatus(req: TGetOperationStatusReq): TGetOperationStatusResp = {
    val response = new TGetOperationStatusResp(ok)
    response.setOperationState(TOperationState.FINISHED_STATE)
    response
  }

  override def CloseOperation(req: TCloseOperationReq): TCloseOperationResp = {
    operations.remove(req.getOperationHandle.getOperationId.bufferForGuid())
    new TCloseOperationResp(ok)
  }

  private def result(handle: TOperationHandle) =
    Option(operations.get(handle.getOperationId.bufferForGuid())).filter(_.result.isDefined)

  override def GetResultSetMetadata(req: TGetResultSetMetadataReq): TGetResultSetMetadataResp =
    result(req.getOperationHandle) match {
      case None => new TGetResultSetMetadataResp(error("No result set"))
      case Some(operation) =>
        val schema = new TTableSchema()
        operation.result.get.columns.zipWithIndex.foreach { case ((name, typeId), index) =>
          schema.addToColumns(new TColumnDesc(name, new TTypeDesc(List(TTypeEntry.primitiveEntry(new TPrimitiveTypeEntry(typeId))).asJava), index + 1))
        }
        val response = new TGetResultSetMetadataResp(ok)
        response.setSchema(schema)
        response
    }

  /** The next rows, in columns; a null cell is marked in the column's null bitmap. */
  override def FetchResults(req: TFetchResultsReq): TFetchResultsResp =
    result(req.getOperationHandle) match {
      case None => new TFetchResultsResp(error("No result set"))
      case Some(operation) =>
        val Result(columns, rows) = operation.result.get
        // The fetch orientation and fetch type are ignored, so every call returns the next page of
        // result rows. HiveServer2 answers fetch type 1 with operation log lines.
        val page    = rows.slice(operation.offset, operation.offset + req.getMaxRows.toInt.max(1))
        val rowSet  = new TRowSet(operation.offset, new java.util.ArrayList[TRow]())
        operation.offset += page.size
        columns.zipWithIndex.foreach { case ((_, typeId), index) =>
          val cells = page.map(_(index))
          val nulls = new Array[Byte]((cells.size + 7) / 8)
          cells.zipWithIndex.foreach { case (cell, row) => if (cell == null) nulls(row / 8) = (nulls(row / 8) | (1 << (row % 8))).toByte }
          rowSet.addToColumns(
            if (typeId == TTypeId.BOOLEAN_TYPE)
              TColumn.boolVal(new TBoolColumn(cells.map(c => java.lang.Boolean.valueOf(c == true)).asJava, ByteBuffer.wrap(nulls)))
            else TColumn.stringVal(new TStringColumn(cells.map(c => if (c == null) "" else c.toString).asJava, ByteBuffer.wrap(nulls)))
          )
        }
        val response = new TFetchResultsResp(ok)
        response.setResults(rowSet)
        response.setHasMoreRows(operation.offset < rows.size)
        response
    }

  private def unsupported = error("Not supported by this stand-in")
  /**
   * Catalog calls such as GetTables and GetColumns answer with an error status here, whereas
   * HiveServer2 serves them. Objects can be listed only through SHOW and DESCRIBE statements.
   */
  override def GetInfo(req: TGetInfoReq): TGetInfoResp                                     = { val r = new TGetInfoResp(); r.setStatus(unsupported); r }
  override def GetTypeInfo(req: TGetTypeInfoReq): TGetTypeInfoResp                         = new TGetTypeInfoResp(unsupported)
  override def GetCatalogs(req: TGetCatalogsReq): TGetCatalogsResp                         = new TGetCatalogsResp(unsupported)
  override def GetSchemas(req: TGetSchemasReq): TGetSchemasResp                            = new TGetSchemasResp(unsupported)
  override def GetTables(req: TGetTablesReq): TGetTablesResp                               = new TGetTablesResp(unsupported)
  override def GetTableTypes(req: TGetTableTypesReq): TGetTableTypesResp                   = new TGetTableTypesResp(unsupported)
  override def GetColumns(req: TGetColumnsReq): TGetColumnsResp                            = new TGetColumnsResp(unsupported)
  override def GetFunctions(req: TGetFunctionsReq): TGetFunctionsResp                      = new TGetFunctionsResp(unsupported)
  override def GetPrimaryKeys(req: TGetPrimaryKeysReq): TGetPrimaryKeysResp                = new TGetPrimaryKeysResp(unsupported)
  override def GetCrossReference(req: TGetCrossReferenceReq): TGetCrossReferenceResp       = new TGetCrossReferenceResp(unsupported)
  override def CancelOperation(req: TCancelOperationReq): TCancelOperationResp             = new TCancelOperationResp(ok)
  override def GetDelegationToken(req: TGetDelegationTokenReq): TGetDelegationTokenResp    = new TGetDelegationTokenResp(unsupported)
  override def CancelDelegationToken(req: TCancelDelegationTokenReq): TCancelDelegationTokenResp = new TCancelDelegationTokenResp(unsupported)
  override def RenewDelegationToken(req: TRenewDelegationTokenReq): TRenewDelegationTokenResp    = new TRenewDelegationTokenResp(unsupported)
  /**
   * The query id is always empty; HiveServer2 gives the id of the statement's query.
   */
  override def GetQueryId(req: TGetQueryIdReq): TGetQueryIdResp                            = new TGetQueryIdResp("")
  override def SetClientInfo(req: TSetClientInfoReq): TSetClientInfoResp                   = new TSetClientInfoResp(ok)
  override def UploadData(req: TUploadDataReq): TUploadDataResp                            = { val r = new TUploadDataResp(); r.setStatus(unsupported); r }
  override def DownloadData(req: TDownloadDataReq): TDownloadDataResp                      = { val r = new TDownloadDataResp(); r.setStatus(unsupported); r }
}

/** A running stand-in on localhost; `port` 0 takes a free port. */
final class HiveServerStandIn(catalogFile: Path, port: Int, credentials: Option[(String, String)], keyStore: Option[(String, String)]) {
  private val transport: TServerTransport = keyStore match {
    case Some((path, password)) =>
      val params = new TSSLTransportFactory.TSSLTransportParameters()
      params.setKeyStore(path, password)
      TSSLTransportFactory.getServerSocket(port, 0, InetAddress.getLoopbackAddress, params)
    case None => new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress, port))
  }
  private val handler = new HiveServerHandler(new CatalogStatements(Catalog.read(catalogFile)), credentials)
  private val server = new TThreadPoolServer(
    new TThreadPoolServer.Args(transport)
      .processor(new TCLIService.Processor(handler))
      .protocolFactory(new TBinaryProtocol.Factory())
      .minWorkerThreads(2)
  )
  private val thread = new Thread(() => server.serve(), "hive-server-stand-in")
  thread.setDaemon(true)
  thread.start()

  def localPort: Int = transport match {
    case socket: TServerSocket => socket.getServerSocket.getLocalPort
    case _                     => port
  }

  def openSessions: Int = handler.openSessions

  def stop(): Unit = server.stop()
}

/** Usage: HiveServerStandIn <catalog.json> <port> [user password] [keystore keystore-password] */
object HiveServerStandIn {
  def main(args: Array[String]): Unit = {
    val credentials = if (args.length >= 4) Some(args(2) -> args(3)) else None
    val keyStore    = if (args.length >= 6) Some(args(4) -> args(5)) else None
    val server      = new HiveServerStandIn(Paths.get(args(0)), args(1).toInt, credentials, keyStore)
    println(s"HiveServer2 stand-in listening on localhost:${server.localPort}")
    Thread.currentThread().join()
  }
}
