package almero.connector.atlas

import almero.connector.source.SourceItem

/**
 * Pairs a mapped source item with references to its active upstream and downstream entities;
 * lineage selects one side by direction.
 */
final case class AtlasItem(sourceItem: SourceItem, inputs: Seq[ItemRef], outputs: Seq[ItemRef]) {
  def lineage(direction: LineageDirection): Seq[ItemRef] = {
    import LineageDirection._
    direction match {
      case Input  => inputs
      case Output => outputs
    }
  }
}
