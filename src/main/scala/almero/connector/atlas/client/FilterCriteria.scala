/*
 * Describes a filter node: either an attribute, value and condition, or nested FilterCriteria
 * under criterion, with every field optional so either shape can be built.
 */
package almero.connector.atlas.client

final case class FilterCriteria(
                                 attributeName: Option[String] = None,
                                 attributeValue: Option[String] = None,
                                 condition: Option[AtlasSearchCondition] = None,
                                 criterion: Option[Seq[FilterCriteria]] = None,
                                 operator: Option[AtlasSearchOperator] = None
                               )
