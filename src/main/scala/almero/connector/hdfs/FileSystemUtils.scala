/*
 * Gives callers one Hadoop FileSystem that is opened under a login and then reused. The companion
 * apply builds a Configuration from the default resources plus any site files, creates a
 * LoginHandler, and opens the file system inside that login's doAs. Each inHdfs call refreshes the
 * Kerberos ticket first when a keytab login was made. close shuts the file system before logging
 * out.
 */
package almero.connector.hdfs

import java.security.PrivilegedAction

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.hadoop.security.UserGroupInformation
import almero.connector.util.ContextClassLoaderSwapper
import almero.connector.source.PropertyValues

trait FileSystemUtils extends Serializable {
  def inHdfs[R](func: FileSystem => R): R
  def close(): Unit
}

object FileSystemUtils {
  def apply(connection: PropertyValues): FileSystemUtils = FileSystemUtilsFromHadoopConnection(connection)
}

private class FileSystemUtilsFromHadoopConnection(
    private val info: PropertyValues,
    private val loginHandler: LoginHandler,
    private val fileSystem: FileSystem
) extends FileSystemUtils {

  override def inHdfs[R](func: FileSystem => R): R = {
    loginHandler.reloginIfNeeded()
    func(fileSystem)
  }

  override def close(): Unit = {
    fileSystem.close()
    loginHandler.logout()
  }

}

private object FileSystemUtilsFromHadoopConnection {

  /** Builds the Hadoop configuration, logs in and opens a new file system instance. **/
  def apply(info: PropertyValues): FileSystemUtilsFromHadoopConnection = {

    // While the configuration and file system are built, the context class loader points at the
    // plugin's loader, so resources resolve from the plugin's class path.
    ContextClassLoaderSwapper.withClassLoader(classOf[HdfsPlugin].getClassLoader) { // Run with the plugin's class loader
      val conf = new Configuration()

      conf.addResource("core-default.xml")
      conf.addResource("hdfs-default.xml")

      // Site files are added after the defaults so their values override them; with no directory
      // set, only the defaults apply.
      info(HdfsConnectorFactory.HadoopConfigurationDirectory).foreach { configDir =>
        conf.addResource(new Path(configDir + "/core-site.xml"))
        conf.addResource(new Path(configDir + "/hdfs-site.xml"))
      }

      val loginHandler = LoginHandler(info, conf)

      val fileSystem = loginHandler.doAs(() => FileSystem.newInstance(conf))

      new FileSystemUtilsFromHadoopConnection(info, loginHandler, fileSystem)
    }
  }

}

private final case class LoginHandler(ugi: UserGroupInformation, logged: Boolean) {
  def reloginIfNeeded(): Unit = if (logged) ugi.checkTGTAndReloginFromKeytab()

  def logout(): Unit = if (logged) ugi.logoutUserFromKeytab()

  def doAs[A](action: () => A): A = ugi.doAs(new PrivilegedAction[A] {
    override def run(): A = action()
  })
}

private object LoginHandler {
  def apply(hadoopConnectionInfo: PropertyValues, conf: Configuration): LoginHandler =
    // UserGroupInformation keeps static state, so reset, setConfiguration and login run under one
    // lock to keep concurrent connections from mixing configurations.
    classOf[UserGroupInformation].synchronized {
      UserGroupInformation.reset()
      UserGroupInformation.setConfiguration(conf)
      if (UserGroupInformation.isSecurityEnabled)
        new LoginHandler(
          UserGroupInformation.loginUserFromKeytabAndReturnUGI(
            hadoopConnectionInfo(HdfsConnectorFactory.KerberosPrincipal).getOrElse(""),
            hadoopConnectionInfo(HdfsConnectorFactory.KerberosKeytabFile).getOrElse("")
          ),
          logged = true
        )
      else
        // Without security the current user is used and logged stays false, so reloginIfNeeded and
        // logout do nothing.
        new LoginHandler(UserGroupInformation.getCurrentUser, logged = false)
    }
}
