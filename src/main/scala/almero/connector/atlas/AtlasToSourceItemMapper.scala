/*
 * Turns Atlas lineage entities into the connector's source model: Hive, Spark and Sqoop processes
 * become SourceProcess values, and Hive tables, HDFS paths, Sqoop database stores and HBase tables
 * become SourceDataset values. Each mapper is a Try for-comprehension. It first derives the item's
 * path, so a failure there fails the whole result. It then merges a map of always-present
 * technical properties with optional ones taken from Options or nullable fields. Hive tables also
 * yield fields: their active columns and nested struct, map and array types are expanded, merged
 * into a ColumnUnifierTree that deduplicates keys, and flattened into positioned SourceFields.
 */
package almero.connector.atlas

import java.time.format.DateTimeFormatter
import java.time.{Instant, ZoneOffset}

import org.slf4j.LoggerFactory
import almero.connector.atlas.client._
import almero.connector.hive.`type`.{HiveType, HtArray, HtMap, HtStruct}
import almero.connector.property.StandardTechnicalMetadata._
import almero.connector.source._
import almero.connector.source.datatype.DataType

import scala.jdk.CollectionConverters._
import scala.util.Try

object AtlasToSourceItemMapper {

  private val logger = LoggerFactory.getLogger(getClass)
  /**
   * The pattern has no zone field, so formatInstant pins the Instant to UTC before formatting; for
   * example Instant.EPOCH becomes "1970-01-01 00:00:00".
   */
  private val instantFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

  private def formatInstant(instant: Instant) = instantFormat.format(instant.atZone(ZoneOffset.UTC))

  /**
   * The path comes from the output paths, so a Failure there skips all metadata building. The
   * inputs and outputs become references in the order given. The last update time falls back to
   * the creation time when updateTime is null.
   */
  def hiveProcessToSourceItem(
      hp: HiveProcess,
      pathIn: Seq[ZeePath],
      pathOut: Seq[ZeePath]
  ): Try[SourceProcess] = {
    for {
      path <- HiveProcessType.pathFromOutputs(pathOut)
      // In the later mandatoryMetadata ++ optionalMetadata, the right-hand map wins on a shared
      // key; the keys used here and in optionalMetadata are all distinct.
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(hp.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(hp.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(hp.createTime)),
        createdBy -> SourcePropertyValue(hp.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(HiveProcessType.label)
      )
      // Each entry is an Option, and flatten drops the absent ones; for example, a null
      // updateTime, a null updatedBy and no displayName leave this map empty. Option(...) turns a
      // null field into None.
      optionalMetadata = Vector(
        Option(hp.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(hp.updatedBy).map(value => updatedBy -> SourcePropertyValue(value)),
        hp.attributes.displayName.map(value => AtlasTechnicalMetadata.displayNameTm -> SourcePropertyValue(value))
      ).flatten.toMap

    } yield SourceProcess(
      name = SourceItemName(hp.displayName),
      description = SourceDescription.from(hp.attributes.description),
      path = path,
      properties = PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
      inputs = pathIn.map(InternItemReference(_)),
      outputs = pathOut.map(InternItemReference(_)),
      internLastUpdate = Option(hp.updateTime).getOrElse(hp.createTime)
    )
  }

  /**
   * Built the same way as hiveProcessToSourceItem; only the path function and the datasource type
   * label differ.
   */
  def sparkProcessToSourceItem(
      sp: SparkProcess,
      pathIn: Seq[ZeePath],
      pathOut: Seq[ZeePath]
  ): Try[SourceProcess] = {
    for {
      path <- SparkProcessType.pathFromOutputs(pathOut)
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(sp.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(sp.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(sp.createTime)),
        createdBy -> SourcePropertyValue(sp.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(SparkProcessType.label)
      )
      optionalMetadata = Vector(
        Option(sp.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(sp.updatedBy).map(value => updatedBy -> SourcePropertyValue(value)),
        sp.attributes.displayName.map(value => AtlasTechnicalMetadata.displayNameTm -> SourcePropertyValue(value))
      ).flatten.toMap

    } yield SourceProcess(
      name = SourceItemName(sp.displayName),
      description = SourceDescription.from(sp.attributes.description),
      path = path,
      properties = PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
      inputs = pathIn.map(InternItemReference(_)),
      outputs = pathOut.map(InternItemReference(_)),
      internLastUpdate = Option(sp.updateTime).getOrElse(sp.createTime)
    )
  }

  /**
   * Same shape as the other process mappers, except that the Sqoop operation is added to the
   * mandatory properties.
   */
  def sqoopProcessToSourceItem(
      sp: SqoopProcess,
      pathIn: Seq[ZeePath],
      pathOut: Seq[ZeePath]
  ): Try[SourceProcess] = {
    for {
      path <- SqoopProcessType.pathFromOutputs(pathOut)
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(sp.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(sp.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(sp.createTime)),
        createdBy -> SourcePropertyValue(sp.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(SqoopProcessType.label),
        AtlasTechnicalMetadata.operationTm -> SourcePropertyValue(sp.attributes.operation)
      )
      optionalMetadata = Vector(
        Option(sp.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(sp.updatedBy).map(value => updatedBy -> SourcePropertyValue(value)),
        sp.attributes.displayName.map(value => AtlasTechnicalMetadata.displayNameTm -> SourcePropertyValue(value))
      ).flatten.toMap

    } yield SourceProcess(
      name = SourceItemName(sp.displayName),
      description = SourceDescription.from(sp.attributes.description),
      path = path,
      properties = PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
      inputs = pathIn.map(InternItemReference(_)),
      outputs = pathOut.map(InternItemReference(_)),
      internLastUpdate = Option(sp.updateTime).getOrElse(sp.createTime)
    )
  }

  /**
   * referedEntities is keyed by strings, but only its values are read. A None value is skipped,
   * any storage description supplies location and serde class, and the HiveColumn values supply
   * the fields.
   */
  def hiveTableToSourceItem(
      ht: HiveTable,
      referedEntities: Map[String, Option[ReferedEntities]]
  ): Try[SourceDataset] = {

    for {
      path <- HiveTableType.toZeePath(ht.guid, ht.qualifiedName)
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(ht.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(ht.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(ht.createTime)),
        createdBy -> SourcePropertyValue(ht.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(HiveTableType.label)
      )
      // Computed once so that the location and serde lookups below share the same storage
      // description.
      storageDesc = storageDescription(referedEntities)
      optionalMetadata = Vector(
        ht.attributes.name.map(name => table -> SourcePropertyValue(name)),
        ht.relationshipAttributes.db.map(db => database -> SourcePropertyValue(db.displayText)),
        ht.attributes.owner.map(value => owner -> SourcePropertyValue(value)),
        Option(ht.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(ht.updatedBy).map(value => updatedBy -> SourcePropertyValue(value)),
        storageDesc
          .flatMap(_.attributes.location)
          .map(value => AtlasTechnicalMetadata.locationTm -> SourcePropertyValue(value)),
        storageDesc
          .flatMap(_.attributes.serdeInfo)
          .flatMap(_.attributes)
          .flatMap(_.serializationLib)
          .map(value => AtlasTechnicalMetadata.serdeClassTm -> SourcePropertyValue(value)),
        ht.attributes.displayName.map(value => AtlasTechnicalMetadata.displayNameTm -> SourcePropertyValue(value))
      ).flatten.toMap
    } yield {
      // The map keys are ignored: None values are flattened away and only HiveColumn entities are
      // kept.
      val allColumns = referedEntities.values.flatten.collect { case c: HiveColumn => c }.toList
      // Inactive columns are only logged below; they never become fields.
      val (activeColumns, inactiveColumns) = allColumns.partition(hc => ActiveStatus.isActive(hc.status))
      // Sorting by position fixes the order in which columns enter the tree, and that order
      // becomes each field's final position index.
      val sortedEntities = activeColumns.sortBy(_.attributes.position)

      logger.debug(
        "atlas_hive_table_columns guid='{}' qualified_name='{}' " +
        "total_referred={} hive_columns={} active={} inactive={}",
        ht.guid, ht.attributes.qualifiedName,
        Int.box(referedEntities.size), Int.box(allColumns.size),
        Int.box(activeColumns.size), Int.box(inactiveColumns.size)
      )

      inactiveColumns.foreach { hc =>
        logger.debug(
          "atlas_hive_table_inactive_column guid='{}' column_name='{}' column_guid='{}' status='{}'",
          ht.guid, hc.attributes.name, hc.guid, hc.status
        )
      }

      // This logs the entity class names when referred entities exist but none is a HiveColumn.
      if (allColumns.isEmpty && referedEntities.nonEmpty) {
        val referredTypes = referedEntities.values.flatten.map(_.getClass.getSimpleName).toSet.mkString(", ")
        logger.debug(
          "atlas_hive_table_no_columns guid='{}' referred_entity_types=[{}]",
          ht.guid, referredTypes
        )
      }

      val fields = extractAlmeroFields(sortedEntities)
      logger.debug(
        "atlas_hive_table_fields guid='{}' qualified_name='{}' fields_produced={}",
        ht.guid, ht.attributes.qualifiedName, Int.box(fields.size)
      )

      // The three empty sequences are passed positionally, and the description comes from the
      // table's comment attribute.
      SourceDataset(
        SourceItemName(ht.displayName),
        path,
        fields,
        PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
        Seq.empty,
        Seq.empty,
        Seq.empty,
        description = SourceDescription.from(ht.attributes.comment)
      )

    }
  }

  /**
   * Each column, plus every nested sub-column of its type, is pushed into one tree under its
   * dotted name. The tree is then flattened in depth-first order, and each node's place in that
   * order is its position. An empty input gives an empty result.
   */
  def extractAlmeroFields(columns: Iterable[HiveColumn]): Seq[SourceField] = {
    /*
    We need to unify name for that are both arrays and/or struct
    For example :
    table
    |-- column1.a.b
    |-- column1.a.c
    |-- column2.d.e
    |-- column2.f

    names should be unified like this :
    table
    |-- column1
    |-- column1.a
    |-- column1.a.b
    |-- column1.a.c
    |-- column2
    |-- column2.d
    |-- column2.d.e
    |-- column2.f
     */

    val parentTree = new ColumnUnifierTree()
    // The column's own description is placed before its sub-columns, so its node already exists as
    // a leaf when a child's parent segment is looked up in createOrGetBranch.
    columns.foreach { hc =>
      val name = hc.attributes.name
      val htype = HiveType.parse(hc.attributes.`type`)
      val description = HiveColumnDescription(name, htype)
      val colDescs = description +: unwrapSubFields(name, htype)
      colDescs.foreach { cd =>
        // The split is on a literal dot. Map markers such as "[key]" stay attached to the last
        // segment, so "c.m[key]" becomes ["c", "m[key]"].
        val names = cd.name.split("\\.").toSeq
        // Every node made from one column holds that column, so nested fields take their
        // description from the top-level column's comment.
        val node = new ColumnUnifierTree(Some(names.last), Some(cd), Some(hc))
        parentTree.push(names.init, node)
      }
    }

    // Nodes with no description or column are dropped before numbering. A column c of type
    // struct<a:int,b:map<string,int>> yields c at 0, c.a at 1, c.b at 2, c.b[key] at 3 and
    // c.b[value] at 4.
    parentTree
      .flattenTree()
      .filter(n => n.columnDescription.isDefined && n.hiveColumn.isDefined)
      .zipWithIndex
      .map {
        case (node, index) =>
          // The name is built from the original segment names, while the key uses any renamed
          // segments, so duplicate columns share a name but get distinct keys.
          SourceField(
            name = SourceItemName(node.name()),
            dataType = DataType.from(node.columnDescription.get.htype.dataType),
            nativeType = node.columnDescription.get.htype.nativeType,
            position = index,
            key = SourceField.Key.of(node.key(), Seq.empty),
            multivaluated = node.columnDescription.get.htype.multivaluated,
            description = SourceDescription.from(node.hiveColumn.get.attributes.comment)
          )
      }
  }

  /**
   * The root node has no originalName, and that is how isRootNode tells it apart. updatedName,
   * parent and children are mutated as nodes are pushed, so the tree is built in place.
   */
  class ColumnUnifierTree(
      val originalName: Option[String] = None,
      val columnDescription: Option[HiveColumnDescription] = None,
      val hiveColumn: Option[HiveColumn] = None,
      var updatedName: Option[String] = None,
      var parent: Option[ColumnUnifierTree] = None,
      var children: Seq[ColumnUnifierTree] = Seq.empty
  ) {

    /**
     * This joins the original names of the chain from the root to this node, skipping the root;
     * for example "c.b".
     */
    def name(): String =
      keysHierarchy()
        .filter(!_.isRootNode)
        .flatMap(_.originalName)
        .mkString(".")

    /**
     * This is like name(), but each segment prefers its updatedName, so a renamed duplicate gives
     * a key such as "x_2" where its name is "x".
     */
    def key(): String =
      keysHierarchy()
        .filter(!_.isRootNode)
        .map(node => node.updatedName.orElse(node.originalName).getOrElse(""))
        .mkString(".")

    /**
     * It recurses through parent links, so the result runs from the topmost reachable ancestor
     * down to this node.
     */
    private def keysHierarchy(): Seq[ColumnUnifierTree] =
      parent
        .map(p => p.keysHierarchy() :+ this)
        .getOrElse(Seq(this))

    /**
     * It walks the tree pre-order: each node comes before its children, children keep insertion
     * order, and the root itself is left out.
     */
    def flattenTree(): Seq[ColumnUnifierTree] =
      if (this.isRootNode) {
        children.flatMap(_.flattenTree())
      } else {
        this +: children.flatMap(_.flattenTree())
      }

    private def isRootNode: Boolean = originalName.isEmpty

    /**
     * Each leading segment moves one level down, creating the branch if needed. When no segments
     * are left, the node is added as a leaf at the current level.
     */
    def push(parents: Seq[String], newNode: ColumnUnifierTree): Unit =
      parents match {
        case head +: tail => createOrGetBranch(head).push(tail, newNode)
        case _            => addLeaf(newNode)
      }

    /**
     * findLast means that when several children share the name, the most recently added one
     * receives the new children.
     */
    private def createOrGetBranch(nodeName: String): ColumnUnifierTree =
      children.findLast(_.originalName.get == nodeName) match {
        case Some(nextNode) => nextNode
        case None =>
          // A new branch copies this node's description and column. Under the root both are None,
          // so such branches are dropped by the filter in extractAlmeroFields. Under a real node
          // they are kept as fields.
          val nextNode = new ColumnUnifierTree(Some(nodeName), columnDescription, hiveColumn)
          children = children :+ nextNode
          nextNode
      }

    /**
     * When a name repeats at one level, every child with that name is renumbered and the new node
     * takes the next number. With a third "x", the existing two become x_1 and x_2 and the new one
     * becomes x_3. A name seen for the first time keeps no updatedName.
     */
    private def addLeaf(newNode: ColumnUnifierTree): Unit = {
      // check if there are fields with same name
      val countFieldsWithSameName = children.count(_.originalName == newNode.originalName)
      if (countFieldsWithSameName > 0) {

        // rename other field with same name
        children.filter(_.originalName == newNode.originalName).zipWithIndex.foreach {
          case (findSameNameChild, index) => findSameNameChild.updatedName = Some(formatDatasetKey(findSameNameChild, index))
        }

        // rename new field with same name
        newNode.updatedName = Some(formatDatasetKey(newNode, countFieldsWithSameName))
      }
      newNode.parent = Some(this)
      children = children :+ newNode
    }

    /**
     * The suffix is the zero-based index plus one, so numbering starts at _1.
     */
    private def formatDatasetKey(node: ColumnUnifierTree, index: Int): String = {
      s"${node.originalName.get}_${index + 1}"
    }
  }

  /**
   * name is the dotted path from the top-level column, and htype is the parsed Hive type at that
   * path.
   */
  case class HiveColumnDescription(name: String, htype: HiveType)

  /**
   * The result is pre-order: each child comes before its own sub-fields. Struct fields add
   * ".field" and null entries are skipped. Maps add "[key]" and "[value]". Arrays add no level, so
   * c of type array<struct<a:int>> yields only c.a. Any other type yields nothing.
   */
  private def unwrapSubFields(parentName: String, parentType: HiveType): Seq[HiveColumnDescription] = {
    parentType match {
      case st: HtStruct =>
        st.getFields.asScala.toVector
          .filter(_ != null)
          .map(field => HiveColumnDescription(s"$parentName.${field.getName}", field.getType))
          .flatMap(child => child +: unwrapSubFields(child.name, child.htype))
      case mType: HtMap =>
        Vector(
          HiveColumnDescription(s"$parentName[key]", mType.getKeyType),
          HiveColumnDescription(s"$parentName[value]", mType.getValueType)
        ).flatMap(child => child +: unwrapSubFields(child.name, child.htype))
      case arrType: HtArray => unwrapSubFields(parentName, arrType.getElementType)
      case _     => Vector.empty
    }
  }

  /**
   * This returns the first HiveStorageDesc found in the map's iteration order, or None when there
   * is none.
   */
  def storageDescription(referedEntities: Map[String, Option[ReferedEntities]]): Option[HiveStorageDesc] =
    referedEntities.values
      .flatMap {
        case Some(hsd: HiveStorageDesc) => Some(hsd)
        case _                          => None
      }
      .headOption

  /**
   * HDFS paths get no fields; the owner and display name are added only when present.
   */
  def hdfsPathToSourceItem(hp: HdfsPath): Try[SourceDataset] =
    for {
      path <- HdfsPathType.toZeePath(hp.guid, hp.qualifiedName)
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(hp.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(hp.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(hp.createTime)),
        createdBy -> SourcePropertyValue(hp.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(HdfsPathType.label)
      )
      optionalMetadata = Vector(
        hp.attributes.owner.map(value => owner -> SourcePropertyValue(value)),
        Option(hp.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(hp.updatedBy).map(value => updatedBy -> SourcePropertyValue(value)),
        hp.attributes.displayName.map(value => AtlasTechnicalMetadata.displayNameTm -> SourcePropertyValue(value))
      ).flatten.toMap
    } yield SourceDataset(
      SourceItemName(hp.displayName),
      path,
      Seq.empty,
      PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
      Seq.empty,
      Seq.empty,
      Seq.empty,
      description = SourceDescription.from(hp.attributes.description)
    )

  /**
   * Besides the common properties, the optional source, store URI and database store type are
   * recorded when present.
   */
  def sqoopDbDatastoreToSourceItem(sdb: SqoopDbDatastore): Try[SourceDataset] =
    for {
      path <- SqoopDbDatastoreType.toZeePath(sdb.guid, sdb.qualifiedName)
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(sdb.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(sdb.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(sdb.createTime)),
        createdBy -> SourcePropertyValue(sdb.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(SqoopDbDatastoreType.label)
      )
      optionalMetadata = Vector(
        sdb.attributes.owner.map(value => owner -> SourcePropertyValue(value)),
        Option(sdb.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(sdb.updatedBy).map(value => updatedBy -> SourcePropertyValue(value)),
        sdb.attributes.source.map(value => AtlasTechnicalMetadata.sourceTm -> SourcePropertyValue(value)),
        sdb.attributes.storeUri.map(value => AtlasTechnicalMetadata.storeUriTm -> SourcePropertyValue(value)),
        sdb.attributes.dbStoreType.map(value => AtlasTechnicalMetadata.dbStoreTypeTm -> SourcePropertyValue(value)),
        sdb.attributes.displayName.map(value => AtlasTechnicalMetadata.displayNameTm -> SourcePropertyValue(value))
      ).flatten.toMap
    } yield SourceDataset(
      SourceItemName(sdb.displayName),
      path,
      Seq.empty,
      PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
      Seq.empty,
      Seq.empty,
      Seq.empty,
      description = SourceDescription.from(sdb.attributes.description)
    )

  /**
   * Unlike the other dataset mappers, no display name property is added, and the description comes
   * from the table's comment.
   */
  def hbaseTableToSourceItem(ht: HbaseTable): Try[SourceDataset] =
    for {
      path <- HbaseTableType.toZeePath(ht.guid, ht.qualifiedName)
      mandatoryMetadata = Map(
        AtlasTechnicalMetadata.guidTm -> SourcePropertyValue(ht.guid),
        AtlasTechnicalMetadata.qualifiedNameTm -> SourcePropertyValue(ht.attributes.qualifiedName),
        created -> SourcePropertyValue(formatInstant(ht.createTime)),
        createdBy -> SourcePropertyValue(ht.createdBy),
        AtlasTechnicalMetadata.datasourceTypeTm -> SourcePropertyValue(HbaseTableType.label)
      )
      optionalMetadata = Vector(
        ht.attributes.owner.map(value => owner -> SourcePropertyValue(value)),
        Option(ht.updateTime).map(time => updated -> SourcePropertyValue(formatInstant(time))),
        Option(ht.updatedBy).map(value => updatedBy -> SourcePropertyValue(value))
      ).flatten.toMap
    } yield SourceDataset(
      SourceItemName(ht.displayName),
      path,
      Seq.empty,
      PropertyValues.from(mandatoryMetadata ++ optionalMetadata),
      Seq.empty,
      Seq.empty,
      Seq.empty,
      description = SourceDescription.from(ht.attributes.comment)
    )

}
