package almero.connector.hive

/**
 * Has no fields, so every use shares this single instance.
 */
case object NoLogin extends HiveLogin
