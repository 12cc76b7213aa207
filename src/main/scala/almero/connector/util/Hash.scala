package almero.connector.util

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Base64

/** Computes secured hash values of strings.
  *
  * The hash is padding free, url compatible base 64 encoded.
  */
object Hash {

  def sha256(input: String): String = hash("SHA-256", input)

  def sha512(input: String): String = hash("SHA-512", input)

  /**
   * Base64 encoders are thread-safe, so one instance is shared across calls.
   */
  private val encoder = Base64.getUrlEncoder.withoutPadding()

  private def hash(algo: String, input: String): String = {
    val bytes  = input.getBytes(StandardCharsets.UTF_8)
    // A new digest is made per call because MessageDigest is not thread-safe.
    val digest = MessageDigest.getInstance(algo).digest(bytes)
    val base64 = encoder.encode(digest)
    new String(base64, StandardCharsets.UTF_8)
  }
}
