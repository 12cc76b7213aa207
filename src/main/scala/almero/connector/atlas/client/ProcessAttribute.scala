/*
 * Adds optional input and output entity reference lists to the qualified-name contract.
 */
package almero.connector.atlas.client

trait ProcessAttribute extends ItemAttribute {
  def outputs: Option[Seq[EntityRef]]
  def inputs: Option[Seq[EntityRef]]
}
