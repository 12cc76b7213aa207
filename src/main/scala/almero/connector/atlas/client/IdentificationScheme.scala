package almero.connector.atlas.client

/**
 * Sealed, so matches over schemes get exhaustiveness warnings when a case is added.
 */
sealed trait IdentificationScheme

object IdentificationScheme {

  /** Rely on the Atlas object UUID. */
  case object Guid extends IdentificationScheme

  /** Rely on the Atlas object qualifiedName. */
  case object QualifiedName extends IdentificationScheme

  /** Rely on a hash computed from the lineage information. */
  case object OutputsHash extends IdentificationScheme
}
