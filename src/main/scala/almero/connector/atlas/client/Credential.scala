package almero.connector.atlas.client

/**
 * Visible only inside the almero.connector.atlas package and its subpackages.
 */
private[atlas] case class Credential(username: String, password: String, authScheme: AuthScheme)
