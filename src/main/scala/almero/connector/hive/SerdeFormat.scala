/*
 * Maps a Hive SerDe class name to one of three storage formats, each with a display name.
 */
package almero.connector.hive

sealed abstract class SerdeFormat(val name: String)

object SerdeFormat {
  case object Orc extends SerdeFormat("ORC")
  case object Parquet extends SerdeFormat("Parquet")
  case object Avro extends SerdeFormat("Avro")

  def from(s: String): Option[SerdeFormat] = {
    s match {
      case "org.apache.hadoop.hive.ql.io.orc.OrcSerde"                   => Some(Orc)
      case "org.apache.hadoop.hive.ql.io.parquet.serde.ParquetHiveSerDe" => Some(Parquet)
      case "org.apache.hadoop.hive.serde2.avro.AvroSerDe"                => Some(Avro)
      // Matching is exact and case-sensitive, so any other string, including null, yields None
      // rather than an error.
      case _                                                             => None
    }
  }
}
