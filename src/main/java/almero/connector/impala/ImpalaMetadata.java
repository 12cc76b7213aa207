/*
 * Defines five string technical metadata entries, each a fixed UUID with a display label. The
 * factory declares them and ImpalaConnector fills them for each table from the detailed-table
 * rows.
 */
package almero.connector.impala;

import java.util.UUID;

import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceTechnicalMetadata;

public final class ImpalaMetadata {

  /**
   * Holds the reformatted create time, or the raw text when parsing fails.
   */
  public static final StringSourceTechnicalMetadata CREATION_TIME =
      ConnectorBuilders.stringData(
          UUID.fromString("21605287-2bc1-4d7e-b80e-d92f1599682a"), "Creation Time");

  public static final StringSourceTechnicalMetadata LOCATION =
      ConnectorBuilders.stringData(
          UUID.fromString("9259f7e1-8226-4775-9d96-85627021c930"), "Location");

  public static final StringSourceTechnicalMetadata TABLE_TYPE =
      ConnectorBuilders.stringData(
          UUID.fromString("6321b1fa-1326-4e7c-8e7a-9e797a842487"), "Table Type");

  /**
   * Holds "Hive" unless a detail row's type contains "kudu", in which case it holds "Kudu".
   */
  public static final StringSourceTechnicalMetadata SOURCE_DATABASE =
      ConnectorBuilders.stringData(
          UUID.fromString("ee4def83-5735-4558-aea1-2d73deb22465"), "Source Database");

  public static final StringSourceTechnicalMetadata OWNER =
      ConnectorBuilders.stringData(UUID.fromString("10630e93-8316-44f3-8413-62340c6a8f01"), "Owner");
}
