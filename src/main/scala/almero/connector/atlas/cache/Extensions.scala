/*
 * Implicit JDBC helpers that read nullable long columns as an Option or as an epoch-millisecond
 * Instant, and write an Instant as a SQL Date.
 */
package almero.connector.atlas.cache

import java.sql.Date
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.time.Instant

object Extensions {

  implicit final class RichResultSet(val rs: ResultSet) extends AnyVal {
    def getLongOption(colName: String): Option[Long] = {
      val l = rs.getLong(colName)
      // getLong yields 0 for SQL NULL, so wasNull, checked straight after, tells NULL apart from a
      // real 0.
      if (rs.wasNull()) {
        None
      } else {
        Some(l)
      }
    }

    def getInstantOption(colName: String): Option[Instant] = getLongOption(colName).map(Instant.ofEpochMilli)

    /**
     * Throws NoSuchElementException when the column is NULL.
     */
    def getInstant(colName: String): Instant = getInstantOption(colName).get
  }

  implicit final class RichPreparedStatement(val stmt: PreparedStatement) extends AnyVal {
    def setInstant(idx: Int, instant: Instant): Unit = stmt.setDate(idx, new Date(instant.toEpochMilli))
  }

}
