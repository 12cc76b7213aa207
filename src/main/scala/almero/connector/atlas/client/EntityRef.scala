/*
 * Immutable value pairing an entity guid with its type name, compared structurally.
 */
package almero.connector.atlas.client

final case class EntityRef(
    guid: String,
    typeName: String
)
