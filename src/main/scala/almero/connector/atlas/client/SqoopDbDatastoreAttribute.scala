/*
 * Holds a Sqoop database datastore's attributes as an immutable value in which only qualifiedName
 * must be present.
 */
package almero.connector.atlas.client

final case class SqoopDbDatastoreAttribute(
    owner: Option[String],
    qualifiedName: String,
    name: Option[String],
    description: Option[String],
    displayName: Option[String],
    storeUri: Option[String],
    dbStoreType: Option[String],
    source: Option[String]
) extends ItemAttribute
