/*
 * Holds optional insert, delete and update counts, with an implicit Play JSON format for reading
 * and writing them.
 */
package domain

case class RPCResult(insert: Option[Int], delete: Option[Int], update: Option[Int])

object RPCResult {
  import ai.x.play.json.Jsonx
  import ai.x.play.json.Encoders._
  import ai.x.play.json.implicits.optionWithNull
  import play.api.libs.json._

  /**
   * The imported optionWithNull handling governs how None fields appear as null in JSON.
   */
  implicit val rpcResultFormat = Jsonx.formatCaseClass[RPCResult]
}
