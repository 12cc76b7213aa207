/*
 * Holds a process's optional output and input RelationShip lists; None differs from an empty list.
 */
package almero.connector.atlas.client

final case class ProcessRelationshipAttributes(
  outputs: Option[Seq[RelationShip]],
  inputs:  Option[Seq[RelationShip]]
)
