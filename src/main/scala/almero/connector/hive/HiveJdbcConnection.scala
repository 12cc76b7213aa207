/*
 * Opens Hive JDBC connections to one URL under one of four login kinds and runs caller code on
 * each connection. executeInConnection is the public entry point: it creates a connection, passes
 * it to the caller, closes it and wraps the outcome in a Try. Before each connection, the JVM-wide
 * login timeout is raised to this instance's value if it is lower.
 */
package almero.connector.hive

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.security.UserGroupInformation
import org.slf4j.LoggerFactory

import java.security.PrivilegedExceptionAction
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import scala.util.Using

class HiveJdbcConnection(val jdbcUrl: String, val hiveLogin: HiveLogin, val socketTimeout: Option[Int]) {

  val jdbcDriver = "org.apache.hive.jdbc.HiveDriver"
  // Loading the class registers the driver with DriverManager, and a missing driver makes
  // construction throw ClassNotFoundException.
  Class.forName(jdbcDriver)

  /**
   * This timeout, in seconds, is used for logins when socketTimeout is None.
   */
  val defaultTimeout                 = 600
  private val logger                 = LoggerFactory.getLogger(classOf[HiveJdbcConnection])
  implicit private val releasableConnection: Using.Releasable[Connection] =
    (connection: Connection) => releaseConnection(connection)
  private def createConnection(): Connection = {
    // Every login connects with the timeout in place.
    ensureLoginTimeout()
    hiveLogin match {
      case KerberosLogin(principal, keytabfile) =>
        logger.debug("hive_open_connection_kerberos user='{}' keytab='{}'", principal, keytabfile)

        // Hadoop's login state is global, so Kerberos logins are serialized
        classOf[UserGroupInformation].synchronized {
          val conf = new Configuration()
          conf.set("hadoop.security.authentication", "Kerberos")
          UserGroupInformation.setConfiguration(conf)
          // The configuration must be set before the keytab login so that Hadoop uses Kerberos,
          // and doAs then opens the connection as that principal.
          val ugi  = UserGroupInformation.loginUserFromKeytabAndReturnUGI(principal, keytabfile)
          ugi.doAs(new PrivilegedExceptionAction[Connection] {
            override def run(): Connection = DriverManager.getConnection(jdbcUrl)
          })
        }
      case UserLogin(user)         =>
        logger.debug("hive_open_connection_user user='{}'", user)

        val info = new Properties()
        info.setProperty("user", user)

        DriverManager.getConnection(jdbcUrl, info)
      case UserPasswordLogin(user, password) =>
        logger.debug("hive_open_connection_user_password user='{}' password='*********'", user)

        DriverManager.getConnection(jdbcUrl, user, password)
      case NoLogin                             =>
        logger.debug("hive_open_connection_no_login")

        DriverManager.getConnection(jdbcUrl)
    }
  }

  private def ensureLoginTimeout(): Unit = {
    val timeout = socketTimeout.getOrElse(defaultTimeout)
    // The login timeout is shared by every DriverManager user, so it is only ever raised: a
    // current 300 with a value of 600 becomes 600, but a current 900 stays 900.
    if (DriverManager.getLoginTimeout < timeout) {
      DriverManager.setLoginTimeout(timeout)
    }
  }

  private def releaseConnection(connection: Connection): Unit = {
    logger.debug("hive_release_connection")
    connection.close()
  }

  /**
   * Using closes the connection through releaseConnection even when onConnection throws, and
   * exceptions from opening or running the connection become a Failure.
   */
  def executeInConnection[T](onConnection: Connection => T) = Using(createConnection())(onConnection)

}
