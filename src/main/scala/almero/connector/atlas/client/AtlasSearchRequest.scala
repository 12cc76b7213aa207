/*
 * Builds the JSON body for an Atlas search: optional paging, type and filter fields, serialized by
 * Play JSON macro writers, with conditions and operators written as bare strings.
 */
package almero.connector.atlas.client

import play.api.libs.json.{JsString, JsValue, Json, Writes}

final case class AtlasSearchRequest(
                                     excludeDeletedEntities: Option[Boolean] = None,
                                     entityFilters: Option[FilterCriteria] = None,
                                     offset: Option[Int] = None,
                                     limit: Option[Int] = None,
                                     typeName: Option[String] = None
                                   )

object AtlasSearchRequest {
  /**
   * Writes a condition as its value string alone, not as a nested object.
   */
  implicit object AtlasSearchConditionWriter extends Writes[AtlasSearchCondition] {
    override def writes(o: AtlasSearchCondition): JsValue = JsString(o.value)
  }

  implicit object AtlasSearchOperatorWriter extends Writes[AtlasSearchOperator] {
    override def writes(o: AtlasSearchOperator): JsValue = JsString(o.value)
  }

  implicit val filterCriteriaWriter: Writes[FilterCriteria] = Json.writes

  /**
   * Fields left as None are omitted from the JSON instead of being written as null.
   */
  implicit val atlasSearchRequestWriter: Writes[AtlasSearchRequest] = Json.writes
}
