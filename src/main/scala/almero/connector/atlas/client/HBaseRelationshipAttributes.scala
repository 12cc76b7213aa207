/*
 * Holds two optional RelationShip lists for an HBase entity, one per process direction.
 */
package almero.connector.atlas.client

final case class HBaseRelationshipAttributes(
  outputFromProcesses: Option[Seq[RelationShip]],
  inputToProcesses:    Option[Seq[RelationShip]]
)
