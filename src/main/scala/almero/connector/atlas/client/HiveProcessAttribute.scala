/*
 * Holds a Hive process's attributes as an immutable value; only qualifiedName, endTime and
 * operationType must be present.
 */
package almero.connector.atlas.client

import java.time.Instant

/**
 * Inputs and outputs are optional lists, so an absent list stays distinct from an empty one.
 */
final case class HiveProcessAttribute(
    outputs: Option[Seq[EntityRef]],
    inputs: Option[Seq[EntityRef]],
    qualifiedName: String,
    endTime: Instant,
    name: Option[String],
    description: Option[String],
    displayName: Option[String],
    operationType: String
) extends ProcessAttribute
