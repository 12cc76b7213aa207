/*
 * Holds two optional RelationShip lists for an HDFS path; None means absent, unlike an empty Seq.
 */
package almero.connector.atlas.client

final case class HdfsPathRelationshipAttributes(
    outputFromProcesses: Option[Seq[RelationShip]],
    inputToProcesses: Option[Seq[RelationShip]]
)
