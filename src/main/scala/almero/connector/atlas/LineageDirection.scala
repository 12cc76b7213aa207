package almero.connector.atlas

/**
 * Two-valued lineage direction; toString gives the lowercase name that appears in the connector's
 * log lines.
 */
sealed trait LineageDirection

object LineageDirection {
  object Input extends LineageDirection {
    override def toString(): String = "input"
  }

  object Output extends LineageDirection {
    override def toString(): String = "output"
  }
}
