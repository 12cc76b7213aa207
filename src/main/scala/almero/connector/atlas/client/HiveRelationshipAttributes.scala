/*
 * Holds the same two optional process RelationShip lists, plus an optional HiveDatabase in db.
 */
package almero.connector.atlas.client

final case class HiveRelationshipAttributes(
    db: Option[HiveDatabase],
    outputFromProcesses: Option[Seq[RelationShip]],
    inputToProcesses: Option[Seq[RelationShip]]
)
