/*
 * Same shape as the HBase attributes: optional RelationShip lists, one per process direction.
 */
package almero.connector.atlas.client

final case class SqoopDbDatastoreRelationshipAttributes(
  outputFromProcesses: Option[Seq[RelationShip]],
  inputToProcesses:    Option[Seq[RelationShip]]
)
