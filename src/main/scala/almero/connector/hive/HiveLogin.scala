/*
 * Closed set of ways a Hive connection can authenticate: user, Kerberos keytab, user with
 * password, or none.
 */
package almero.connector.hive

sealed trait HiveLogin

case class UserLogin(username: String) extends HiveLogin {
  override def toString: String = s"UserLogin($username)"
}

case class KerberosLogin(principal: String, keytabfile: String) extends HiveLogin

case class UserPasswordLogin(username: String, password: String) extends HiveLogin {
  /**
   * Keeps the password out of printed text.
   */
  override def toString: String = s"UserPasswordLogin($username,********)"
}

case object NoLogin extends HiveLogin
