package almero.connector.atlas.client

import scala.util.{Failure, Success, Try}

private[atlas] sealed abstract class AuthScheme

private[atlas] object AuthScheme {

  /** The basic authentication scheme. */
  case object Basic extends AuthScheme

  /** The digest authentication scheme. */
  case object Digest extends AuthScheme

  /** The NT LAN manager authentication scheme. */
  case object Ntlm extends AuthScheme

  /** SPNEGO (Simple and Protected GSSAPI Negotiation) authentication. */
  case object Spnego extends AuthScheme

  /** The Kerberos authentication scheme. */
  case object Kerberos extends AuthScheme

  /**
   * Matching is exact and case-sensitive, so "basic" or "NTLM" returns a Failure holding an
   * IllegalArgumentException instead of throwing.
   */
  def parse(s: String): Try[AuthScheme] = s match {
    case "Basic"    => Success(AuthScheme.Basic)
    case "Digest"   => Success(AuthScheme.Digest)
    case "Ntlm"     => Success(AuthScheme.Ntlm)
    case "Spnego"   => Success(AuthScheme.Spnego)
    case "Kerberos" => Success(AuthScheme.Kerberos)
    case _ =>
      Failure(new IllegalArgumentException(s"hadoop_invalid_AuthScheme: $s"))
  }

  /**
   * Neither this list nor parse is derived from the other, so a new scheme must be added to both.
   */
  val values: Seq[AuthScheme] =
    Vector(Basic, Digest, Ntlm, Spnego, Kerberos)
}
