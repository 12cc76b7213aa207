/*
 * Connects an Atlas server to the dataset collection contract. The inventory lists dataset
 * entities, from the optional cache or directly from the client, as source paths with display
 * names. Extraction turns a dataset path back into an entity reference, loads that entity, and
 * then loads the processes that produce it and the processes that consume it. References are
 * resolved by guid or qualified name, through the cache when one is configured. A set shared by
 * all calls on the instance drops items that were already returned, so a process reached from two
 * datasets is emitted only once.
 */
package almero.connector.atlas

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import org.slf4j.{Logger, LoggerFactory}
import almero.connector.atlas.LineageDirection.{Input, Output}
import almero.connector.atlas.cache.InventoryCache
import almero.connector.atlas.client._
import almero.connector.commons.log.TracingContext
import almero.connector.libs.scala.Extensions._
import almero.connector.source.{SourceItem, SourcePath, SourceProcess, ZeePath}
import almero.connector.spi.AsyncDatasetCollect
import almero.connector.InvalidPathException

import scala.concurrent.{ExecutionContext, ExecutionContextExecutor, Future}
import scala.util.{Failure, Success, Try}

/** The Apache Atlas Connector.
 *
 * @param connectionCode             connection code.
 * @param atlasClient                the http client used to interact with the atlas server.
 * @param typeFilter                 the type filter.
 * @param inventoryCache             optional inventory cache.
 * @param apiEntityConf              the types extracted via the entity API.
 */
class AtlasConnector(connectionCode: String,
                     atlasClient: AtlasRestApiClient,
                     typeFilter: TypeFilter,
                     inventoryCache: Option[InventoryCache],
                     apiEntityConf: Seq[String] = Nil
                    ) extends AsyncDatasetCollect {
  /**
   * The global pool runs every Future composition in this class. It is implicit so that the
   * for-comprehensions, sequence and map calls pick it up.
   */
  implicit private val ec: ExecutionContextExecutor = ExecutionContext.global

  private val logger: Logger = LoggerFactory.getLogger(classOf[AtlasConnector])

  // ----------------------------------------------------------------------------------------------------------
  // -- CONNECTOR METHODS
  // ----------------------------------------------------------------------------------------------------------

  override def futureInventory(): Future[Iterator[SourcePath]] = {
    val ctx = TracingContext.inventory(connectionCode)
    logger.info("atlas_inventory_start {}", ctx)
    val allDatasets =
      inventoryCache match {
        case Some(cache) =>
          logger.info("atlas_inventory_using_cache {}", ctx)
          cache.inventory(ctx, atlasClient)
        case None =>
          logger.info("atlas_inventory_without_cache {}", ctx)
          atlasClient.listAllDataset(ctx)
      }
    // Each entity's path conversion is combined with sequence and lifted into the Future, giving
    // one list of source paths for all entities.
    val result = allDatasets
      .flatMap(list => list
        .map(entity => SourcePath(entity.toZeePath, entity.displayName))
        .sequence
        .toFuture
      )

    // andThen only logs and its returned future is discarded, so the caller receives `result`
    // unchanged. Per-item tracing walks the whole list, which is why it is guarded by the
    // trace-level check.
    result.andThen {
      case Success(list) =>
        logger.info("atlas_inventory_success {} items_count={}", ctx, list.size)
        if(logger.isTraceEnabled)
          list.foreach(i => logger.trace("atlas_inventory_item path='{}' label='{}'", i.path.value, i.label.getOrElse("")))
      case Failure(exception) =>
        logger.error("atlas_inventory_failed {} {}", ctx, exception.getMessage)
    }

    result.map(_.iterator)
  }

  /**
   * Concurrent set of native path strings, kept for the connector's lifetime and never cleared
   * here. Futures on the global pool may call add concurrently, and add returns false for a path
   * that is already present.
   */
  private val extractedItems = java.util.Collections.newSetFromMap[String](new java.util.concurrent.ConcurrentHashMap)

  override def futureExtractItems(path: ZeePath): Future[Iterable[SourceItem]] = {
    val ctx = TracingContext.extractItem(connectionCode, path)
    logger.debug("atlas_extract_item_prestart {}", ctx)

    // The path shape is checked synchronously. Process paths yield an empty result, while
    // malformed paths or unknown types fail the returned future.
    isDataset(path) match {
      case Success(true) =>
        logger.info("atlas_extract_item_start {}", ctx)
        val futureSeqSourceItems = for {
          ref <- zeePathToRef(ctx, path)
          // A reference that cannot be resolved, such as an unknown qualified name or the
          // outputs-hash scheme, gives an empty result rather than a failure.
          seqSourceItems <- ref match {
            case Some(ref) => loadItemAndLineage(ctx, ref)
            case None => Future.successful(Vector.empty)
          }
        } yield seqSourceItems
        // Failures are logged at info level only, and the future returned still carries the
        // original failure.
        futureSeqSourceItems.andThen {
          case Success(_) => logger.info("atlas_extract_item_success {}", ctx)
          case Failure(e) => logger.info("atlas_extract_item_failure {} {}", ctx, e.getMessage)
        }

      case Success(false) =>
        logger.debug("atlas_extract_item_ignored_not_a_dataset {}", ctx)
        Future.successful(Vector.empty)
      case Failure(e) =>
        logger.debug("atlas_extract_item_prestart_failed {} {}", ctx, e.getMessage)
        Future.failed(e)
    }
  }

  /** Is this ZeePath a Dataset or a Process ? */
  private def isDataset(path: ZeePath): Try[Boolean] = {
    // Only two-part paths of the form type part then id part are accepted. An unknown type fails
    // inside EntityType.from, and any other number of parts fails with IllegalArgumentException.
    path.parts match {
      case Seq(part, _) =>
        EntityType.from(part.value).map(typ => typ.isInstanceOf[DatasetType])
      case _ =>
        Failure(new IllegalArgumentException(s"Invalid path $path"))
    }
  }

  /** Load an Item, its direct ancestors and all its lineage processes.
   * Skips items that were already extracted. */
  private def loadItemAndLineage(ctx: TracingContext, itemRef: ItemRef): Future[Seq[SourceItem]] = {
    // A filtered-out type yields nothing, not even the item itself.
    if (!typeFilter.allows(itemRef.typeName)) {
      Future.successful(Vector.empty)
    } else {
      for {
        item <- loadItem(ctx, itemRef)
        result <- item match {
          case Some(item) =>
            for {
              // The item's inputs are the processes that output it, and its outputs are the
              // processes that read it. The ancestor loads complete before the child loads start.
              directAncestors <- extractAllLineageProcess(ctx, Input, item.inputs)
              directChildrens <- extractAllLineageProcess(ctx, Output, item.outputs)
              seqSourceItems = Vector(item.sourceItem) ++ directAncestors ++ directChildrens
            } yield seqSourceItems.filter(sourceItem => extractedItems.add(sourceItem.nativePath.toString))
          case None => Future.successful(Vector.empty)
        }
      } yield result
    }
  }

  /** Convert a ZeePath to an item reference. */
  private def zeePathToRef(ctx: TracingContext, path: ZeePath): Future[Option[ItemRef]] = {
    // For the Guid scheme the id part is used directly. For QualifiedName it is decoded and looked
    // up. For OutputsHash no lookup is possible, so the result is None.
    path.parts match {
      case Seq(entityTypePart, bestIdPart) =>
        for {
          entityType <- Future.fromTry(EntityType.from(entityTypePart.value))
          itemRef <- entityType.identificationScheme match {
            case IdentificationScheme.Guid => Future.successful(Some(ItemRef(bestIdPart.value, entityType.encoded)))
            case IdentificationScheme.QualifiedName =>
              // The path carries the qualified name URL-encoded, so it is decoded as UTF-8 before
              // the lookup.
              val qualifiedName = URLDecoder.decode(bestIdPart.value, StandardCharsets.UTF_8.name())
              findGuidByQualifiedName(ctx, entityType, qualifiedName)
                .map(_.map(guid => ItemRef(guid, entityType.encoded)))
            case IdentificationScheme.OutputsHash =>
              logger.debug("atlas_cannot_find_item_guid_from_output_hashes {}", ctx)
              Future.successful(None)
          }
        } yield itemRef
      case _ =>
        logger.error("atlas_invalid_path {} invalid_path='{}'", ctx, path.value)
        Future.failed(new InvalidPathException(path, "Invalid path"))
    }
  }

  /** Convert multiple item references to ZeePaths. Filter unknown references. */
  private def refToZeePathAll(ctx: TracingContext, refSeq: Seq[ItemRef]): Future[Seq[ZeePath]] =
    // All lookups are started together. Unknown references, which come back as None, are dropped
    // by flatten, so the output can be shorter than the input.
    refSeq
      .map(ref => refToZeePath(ctx, ref))
      .sequence
      .map(_.flatten)

  /** Convert an item reference to an item ZeePath. Returns None if the reference is unknown. */
  private def refToZeePath(ctx: TracingContext, ref: ItemRef): Future[Option[ZeePath]] = {
    // Guid-scheme types build the path from the guid without a server call. QualifiedName types
    // first fetch the name; a missing name stays None, and a path-building failure fails the
    // future.
    val result =
      for {
        entityType <- Future.fromTry(EntityType.from(ref.typeName))
        path <- entityType.identificationScheme match {
          case IdentificationScheme.Guid =>
            Future.fromTry(entityType.pathFromGuid(ref.guid).map(Option(_)))
          case IdentificationScheme.QualifiedName =>
            findQualifiedNameByEntityId(ctx, ref.guid)
              .flatMap(qualifiedName => Future.fromTry(qualifiedName.map(entityType.pathFromQualifiedName).sequence))
          case IdentificationScheme.OutputsHash =>
            logger.warn("atlas_ref_to_zeepath_dont_support_output_hashes {} ref='{}'", ctx, ref)
            Future.successful(None) // paths built from process output hashes are not supported
        }
      } yield path
    // Only UnsupportedEntity is turned into None. Any other failure propagates and fails the whole
    // batch in refToZeePathAll.
    result.recoverWith {
      case unsupportedEntity: UnsupportedEntity =>
        logger.warn("atlas_ref_to_zeepath_failed {} item_ref='{}' {}", ctx, ref, unsupportedEntity.message)
        Future.successful(None) // We filter out unsupported entities
    }
  }

  /** Finds an Entity using its unique attribute. */
  private def findGuidByQualifiedName(ctx: TracingContext, entityType: EntityType, qName: String): Future[Option[String]] =
    // The cache already answers with an Option. The direct client result is wrapped with
    // Option(_), so a null result becomes None.
    inventoryCache match {
      case Some(ic) => ic.guidByQualifiedName(ctx, atlasClient, entityType, qName)
      case None => atlasClient.findEntityIdByQualifiedName(ctx, entityType, qName).map(Option(_))
    }

  private def findQualifiedNameByEntityId(ctx: TracingContext, guid: String): Future[Option[String]] =
    inventoryCache match {
      case Some(ic) => ic.qualifiedNameByGuid(ctx, atlasClient, guid)
      case None => atlasClient.findQualifiedNameByEntityId(ctx, guid).map(Option(_))
    }

  // ----------------------------------------------------------------------------------------------------------
  // -- ENTITY EXTRACTION METHODS
  // ----------------------------------------------------------------------------------------------------------

  /** Converts an Option of Atlas Relationships to a Seq of ItemRef. Keep only active relationships. */
  private def activeRelationShips(ctx: TracingContext, relationShipList: Option[Seq[RelationShip]]): Seq[ItemRef] =
    // A relationship is kept only when both the related entity's status and the relationship's own
    // status are active. A missing list gives an empty result.
    relationShipList match {
      case Some(list) =>
        list.toVector
          .filter { r =>
            val active = ActiveStatus.isActive(r.entityStatus) && ActiveStatus.isActive(r.relationshipStatus)
            if (!active)
              logger.trace("atlas_inactive_relationship_ignore {} type_name='{}' guid='{}' entity_status='{}' relationship_status='{}'",
                ctx, r.typeName, r.guid, r.entityStatus, r.relationshipStatus)
            active
          }
          .map(ItemRef.of)
      case _ =>
        Vector.empty
    }

  /** Load an item with the references of its active inputs and outputs. */
  private def loadItem(ctx: TracingContext, itemRef: ItemRef): Future[Option[AtlasItem]] = {
    for {
      // The last argument is true only when the type name is listed in apiEntityConf.
      response <- atlasClient.loadEntity(ctx, itemRef.typeName, itemRef.guid, apiEntityConf.contains(itemRef.typeName))
        .mapFailure {
          case e : UnsupportedEntity =>
            logger.debug("atlas_load_item_failed {} ref='{}' {}", ctx: Any, itemRef, e.message)
            e
          case other => other
        }
      result <- response.entity match {
        // For datasets, the inputs are the processes the entity is an output of, and the outputs
        // are the processes it feeds. Only the Hive mapping also receives the referred entities.
        case e: HiveTable =>
          logger.debug("atlas_load_hive_table {} guid='{}' qualified_name='{}' column_refs={} referred_entities={}",
            ctx, e.guid, e.attributes.qualifiedName, e.attributes.columns.size, response.referredEntities.size)
          Future.fromTry(
            AtlasToSourceItemMapper.hiveTableToSourceItem(e, response.referredEntities)
              .map(sourceItem => Some(AtlasItem(
                sourceItem = sourceItem,
                inputs = activeRelationShips(ctx, e.relationshipAttributes.outputFromProcesses),
                outputs = activeRelationShips(ctx, e.relationshipAttributes.inputToProcesses)
              )))
          )
        case e: HdfsPath =>
          Future.fromTry(
            AtlasToSourceItemMapper.hdfsPathToSourceItem(e).map(sourceItem => Some(AtlasItem(
              sourceItem = sourceItem,
              inputs = activeRelationShips(ctx, e.relationshipAttributes.outputFromProcesses),
              outputs = activeRelationShips(ctx, e.relationshipAttributes.inputToProcesses)
            )))
          )
        case e: HbaseTable =>
          Future.fromTry(
            AtlasToSourceItemMapper.hbaseTableToSourceItem(e).map(sourceItem => Some(AtlasItem(
              sourceItem = sourceItem,
              inputs = activeRelationShips(ctx, e.relationshipAttributes.outputFromProcesses),
              outputs = activeRelationShips(ctx, e.relationshipAttributes.inputToProcesses)
            )))
          )
        case e: SqoopDbDatastore =>
          Future.fromTry(
            AtlasToSourceItemMapper.sqoopDbDatastoreToSourceItem(e).map(sourceItem => Some(AtlasItem(
              sourceItem = sourceItem,
              inputs = activeRelationShips(ctx, e.relationshipAttributes.outputFromProcesses),
              outputs = activeRelationShips(ctx, e.relationshipAttributes.inputToProcesses)
            )))
          )
        // Process entities are handed to readProcess, which resolves their input and output
        // references into paths before mapping.
        case e: HiveProcess =>
          readProcess(ctx, itemRef, e, e.relationshipAttributes, AtlasToSourceItemMapper.hiveProcessToSourceItem)
        case e: SparkProcess =>
          readProcess(ctx, itemRef, e, e.relationshipAttributes, AtlasToSourceItemMapper.sparkProcessToSourceItem)
        case e: SqoopProcess =>
          readProcess(ctx, itemRef, e, e.relationshipAttributes, AtlasToSourceItemMapper.sqoopProcessToSourceItem)
        // Any other entity class fails with UnsupportedEntity. loadLineageProcess recovers from
        // this, but a direct extraction through loadItemAndLineage does not.
        case other =>
          logger.warn("atlas_load_unsupported_entity {} entity_class='{}'", ctx, other.getClass.getSimpleName)
          Future.failed(new UnsupportedEntity(s"${other.getClass.getSimpleName} cannot be extracted as process"))
      }
    } yield result
  }

  /** Extract a process. */
  private def readProcess[A <: Entity](ctx: TracingContext,
                                       itemRef: ItemRef,
                                       process: A,
                                       relationshipAttributes: ProcessRelationshipAttributes,
                                       processMapper: (A, Seq[ZeePath], Seq[ZeePath]) => Try[SourceProcess]
                                      ): Future[Option[AtlasItem]] = {
    for {
      // Seeds the for-comprehension as a Future so the value bindings that follow are evaluated
      // inside it.
      _ <- Future.successful(None)
      inputs = activeRelationShips(ctx, relationshipAttributes.inputs)
      outputs = activeRelationShips(ctx, relationshipAttributes.outputs)
      // Input paths are resolved before output paths. References that are unknown or unsupported
      // are dropped from each list.
      pathIn <- refToZeePathAll(ctx, inputs)
      pathOut <- refToZeePathAll(ctx, outputs)
      result <- {
        // Example: a process whose two active outputs both resolve to None has an empty pathOut.
        // It maps to None, so a lineage load contributes nothing for it.
        if (pathOut.isEmpty) {
          logger.warn("atlas_read_process_ignore_no_active_outputs {} ref='{}'", ctx, itemRef)
          Future.successful(None) // processes without (or no longer with) any output asset are ignored
        } else {
          Future.fromTry(
            processMapper(process, pathIn, pathOut)
              .map(sourceProcess => Some(AtlasItem(
                sourceItem = sourceProcess,
                inputs = inputs,
                outputs = outputs
              )))
          )
        }
      }
    } yield result
  }

  /** Load the lineage processes of an item in the given direction. */
  private def extractAllLineageProcess(ctx: TracingContext,
                                       direction: LineageDirection,
                                       refSeq: Seq[ItemRef]
                                      ): Future[Seq[SourceItem]] =
    // All lineage loads start at once, and their results are concatenated in reference order.
    refSeq
      .map(ref => loadLineageProcess(ctx, direction, ref))
      .sequence
      .map(_.flatten)

  /** Load an item of the lineage */
  private def loadLineageProcess(ctx: TracingContext,
                                 direction: LineageDirection,
                                 ref: ItemRef
                                ): Future[Seq[SourceItem]] = {
    logger.debug("atlas_extract_lineage_process {} dir='{}' item_ref='{}'", ctx, direction, ref)
    // Filtered types are skipped before any server call is made.
    if (!typeFilter.allows(ref.typeName)) {
      Future.successful(Vector.empty)
    } else {
      loadItem(ctx, ref)
        .map {
          case Some(item) => Vector(item.sourceItem)
          case None => Vector.empty
        }
        .recoverWith {
          case unsupportedEntity: UnsupportedEntity =>
            logger.warn("atlas_extract_lineage_process_failed {} dir='{}' item_ref='{}' {}", ctx, direction, ref, unsupportedEntity.message)
            Future.successful(Seq.empty)
        }
    }
  }
}
