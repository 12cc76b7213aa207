package almero.connector.atlas.client

import java.time.Instant

/**
 * Sealed, so every implementation must live in this file.
 */
sealed trait Entity {

  /** Globally unique identifier for an entity. */
  def guid: String

  /** Status of the entity. */
  def status: String

  def createdBy: String

  def updatedBy: String

  def createTime: Instant

  def updateTime: Instant

  /** A Human readable name for the entity. */
  def displayName: String

  /** Attributes for the entity. */
  def attributes: ItemAttribute

  /** Qualified name of the entity, read from its attributes. */
  def qualifiedName: String = attributes.qualifiedName
}

/**
 * As extractors these match the whole name, so parts containing hyphens or dots fail.
 */
object Entity {
  // <word>.<word>@<word>, with each part captured
  val HiveTableQNameRegex = """(\w+)\.(\w+)@(\w+)""".r
  // <word>:<word>@<word>, with each part captured
  val HbaseTableQNameRegex = """(\w+):(\w+)@(\w+)""".r
}
