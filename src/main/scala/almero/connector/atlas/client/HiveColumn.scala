package almero.connector.atlas.client

import java.time.Instant

/**
 * This column entity overrides the guid member of ReferedEntities.
 */
final case class HiveColumn(
 override val guid: String,
 status: String,
 createdBy: String,
 updatedBy: String,
 createTime: Instant,
 updateTime: Instant,
 attributes: HiveColumnAttribute,
) extends ReferedEntities
