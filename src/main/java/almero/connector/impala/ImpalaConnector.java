/*
 * Inventories Impala tables and extracts each one as a single dataset item. doInventory hands the
 * table listing to the shared ImpalaClient. doExtractItems parses the path into an ItemRef and
 * calls getDataset, which connects, runs two metadata queries (table details, then columns) and
 * closes the client. Table rows are matched by label into an ImmutableImpalaTable builder, and
 * column rows become ImmutableImpalaField values. toSourceItem merges both into one SourceItem
 * carrying fields, primary key columns and technical metadata.
 */
package almero.connector.impala;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.DateUtil;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.hive.type.HiveType;
import almero.connector.impala.client.ImmutableImpalaField;
import almero.connector.impala.client.ImmutableImpalaTable;
import almero.connector.impala.client.ImpalaClient;
import almero.connector.impala.client.ImpalaTable;
import almero.connector.impala.client.ItemRef;
import almero.connector.impala.client.MetadataQueryResult;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

/** Main connector class */
public class ImpalaConnector extends JDatasetCollect {

  private static final SimpleLogger log = SimpleLogger.of(ImpalaConnector.class);

  /**
   * A single client shared by every call; getDataset opens and closes it around each extraction.
   */
  private final ImpalaClient impalaClient;
  private final String connectionCode;

  public ImpalaConnector(ImpalaClient impalaClient, String connectionCode) {
    this.impalaClient = impalaClient;
    this.connectionCode = connectionCode;
  }

  public Iterator<SourcePath> doInventory() {

    final TracingContext ctx = TracingContext.inventory(connectionCode);
    log.entry("impala_inventory_start").context(ctx).info();

    // The whole table list is fetched before the iterator is returned, so iteration itself issues
    // no queries.
    final List<SourcePath> inventoryList = impalaClient.getListTables(ctx);
    return inventoryList.iterator();
  }

  public Iterable<SourceItem> doExtractItems(ZeePath path) {

    final TracingContext ctx = TracingContext.extractItem(connectionCode, path);
    log.entry("impala_extract_items_start").context(ctx).info();

    // ItemRef::of turns the path into a table reference and getDataset builds the dataset; an
    // empty list is the default result the processor can return in place of a dataset.
    final ZeePathProcessor<ItemRef, List<SourceItem>> processor =
        ZeePathProcessor.<ItemRef, List<SourceItem>>builder("impala_extract_item")
            .parser(ItemRef::of)
            .processor(ref -> getDataset(ctx, ref))
            .defaultResult(Collections::emptyList)
            .build();

    return processor.process(ctx, path);
  }

  private List<SourceItem> getDataset(TracingContext ctx, ItemRef ref) {
    final ImpalaTable impalaTable;

    final List<ImmutableImpalaField> listFields;

    // connect runs before the try, so the finally block's close only covers failures that happen
    // after a successful connect.
    impalaClient.connect(ctx);

    ImmutableImpalaTable.Builder datasetBuilder = ImmutableImpalaTable.builder();
    try {
      // The true flag yields the table-level detail rows mapped below; the false call further down
      // yields the column rows.
      List<MetadataQueryResult> metadataDataset = impalaClient.getMetadata(ref, true);

      // Set first as a default; mapMetadataRow sets databaseSource again to "Kudu" when a row's
      // type mentions kudu.
      datasetBuilder.databaseSource("Hive");

      // Leading rows whose name contains the detailed-information marker are skipped, then empty
      // rows and any row whose name starts with "#" are dropped before label matching.
      dropWhile(metadataDataset.stream(), n -> n.getName().contains("# Detailed Table Information"))
          .filter(metadataRow -> metadataRow.nonEmpty())
          .filter(metadataRow -> !metadataRow.getName().startsWith("#"))
          .forEach(metadataRow -> mapMetadataRow(metadataRow, datasetBuilder));

      listFields = new ArrayList<>();
      List<MetadataQueryResult> metadataFields = impalaClient.getMetadata(ref, false);
      // Keeps only rows with a type, a non-empty name and no leading "#", which excludes section
      // headers and blank separator rows from the column list.
      metadataFields.stream()
          .filter(
              field ->
                  field.getType() != null
                      && !field.getName().isEmpty()
                      && !field.getName().startsWith("#"))
          .forEach(
              field ->
                  listFields.add(
                      ImmutableImpalaField.builder()
                          .fieldName(field.getName())
                          .type(field.getType())
                          .comment(field.getComment())
                          .primaryKey(field.isPrimaryKey())
                          .nullable(field.isNullable())
                          .build()));
    } finally {
      // Runs whether the queries and mapping steps return or throw.
      impalaClient.close();
    }
    // The builder was filled inside the try, so it can be built after the client is closed.
    impalaTable = datasetBuilder.build();

    // Copies the singleton list from toSourceItem into a mutable ArrayList.
    return new ArrayList<>(toSourceItem(ref, impalaTable, listFields));
  }

  /** Skips the leading elements of the stream as long as the predicate holds. */
  static Stream<MetadataQueryResult> dropWhile(
      Stream<MetadataQueryResult> s, Predicate<MetadataQueryResult> p) {
    // A lambda cannot reassign a local variable, so this holder carries the flag. It flips once,
    // on the first element that fails the predicate, and every element after that passes. For
    // names [marker, marker, col, marker], the first two are dropped and col and the last marker
    // are kept. This only holds on a sequential stream processed in encounter order.
    class MutableBoolean {
      boolean b;
    }
    MutableBoolean inTail = new MutableBoolean();

    return s.filter(
        i -> {
          if (inTail.b) return true;
          if (!p.test(i)) {
            inTail.b = true;
            return true;
          }
          return false;
        });
  }

  private void mapMetadataRow(
      MetadataQueryResult metadataRow, ImmutableImpalaTable.Builder datasetBuilder) {
    // Labels are compared after trimming, and values come from the type column. Each check is an
    // independent if, so a later row with the same label overwrites an earlier one.
    if (metadataRow.getName().trim().equals("Owner:")) {
      datasetBuilder.owner(metadataRow.getType());
    }
    if (metadataRow.getName().trim().equals("CreateTime:")) {
      datasetBuilder.createTime(metadataRow.getType());
    }
    if (metadataRow.getName().trim().equals("Location:")) {
      datasetBuilder.location(metadataRow.getType());
    }
    if (metadataRow.getName().trim().equals("Table Type:")) {
      datasetBuilder.tableType(metadataRow.getType());
    }
    // Matches on the type column, not the name, and takes the description from the comment column.
    if (metadataRow.getType().trim().equals("comment")) {
      datasetBuilder.description(metadataRow.getComment());
    }
    // Case-sensitive match: a type containing "KUDU" in upper case leaves the source as "Hive".
    if (metadataRow.getType().contains("kudu")) {
      datasetBuilder.databaseSource("Kudu");
    }
  }

  /**
   * Convert the impala Dataset class to the {@link SourceItem} type
   *
   * @return built {@link SourceItem}
   */
  public List<SourceItem> toSourceItem(
      ItemRef itemRef, ImpalaTable impalaTable, List<ImmutableImpalaField> listFields) {

    // Only the creation time is reformatted; the other four values are copied as read from the
    // table rows.
    final PropertyValueMap technicalMetaDatas =
        PropertyValueMap.create()
            .put(ImpalaMetadata.CREATION_TIME, formatImpalaDate(impalaTable.getCreateTime()))
            .put(ImpalaMetadata.LOCATION, impalaTable.getLocation())
            .put(ImpalaMetadata.TABLE_TYPE, impalaTable.getTableType())
            .put(ImpalaMetadata.SOURCE_DATABASE, impalaTable.getDatabaseSource())
            .put(ImpalaMetadata.OWNER, impalaTable.getOwner());

    return Collections.singletonList(
        ConnectorBuilders.sourceDataset(itemRef.getTableName())
            .nativePath(itemRef.toZeePath())
            .fields(getSourceFields(listFields))
            .description(impalaTable.getDescription())
            .primaryKey(
                listFields.stream()
                    .filter(field -> field.isPrimaryKey())
                    .map(field -> field.getFieldName())
                    .collect(Collectors.toList()))
            .technicalMetadata(technicalMetaDatas)
            .build());
  }

  private List<SourceField> getSourceFields(List<ImmutableImpalaField> fields) {
    // The counter lives outside the lambda, so indexes run from 0 over non-null fields in list
    // order; a skipped null does not consume an index.
    AtomicInteger index = new AtomicInteger();
    return fields.stream()
        .filter(Objects::nonNull)
        .map(
            field ->
                ConnectorBuilders.sourceField(field.getFieldName())
                    .key(field.getFieldName())
                    .nativeIndex(index.getAndIncrement())
                    .nativeType(field.getType())
                    .dataType(HiveType.parse(field.getType()).dataType())
                    .description(field.getComment())
                    .nullable(field.isNullable())
                    .multivalued(HiveType.parse(field.getType()).multivaluated())
                    .build())
        .collect(Collectors.toList());
  }

  public String formatImpalaDate(String createTime) {
    // Expects a weekday, month name, day, time, zone name and year, parsed with US English names.
    final DateTimeFormatter formatter =
        DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.US);
    try {
      return DateUtil.display(ZonedDateTime.parse(createTime, formatter).toInstant());
    } catch (Exception e) {
      log.entry("impala_date_parsing_error").with("createTime", createTime).error(e);
      return createTime;
    }
  }
}
