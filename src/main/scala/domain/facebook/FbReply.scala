/*
 * Models a reply with an optional id, error and message, with JSON Reads and Writes plus a
 * separate tuple reader for replies whose error is numeric.
 */
package domain.facebook

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class FbReply(id: Option[String], error: Option[String], message: Option[String])

object FbReply{
  implicit val reads: Reads[FbReply] = (
    (JsPath \ "id").readNullable[String] and
      (JsPath \ "error").readNullable[String] and
      (JsPath \ "message").readNullable[String]
    )(FbReply.apply _)
  /**
   * None fields are left out of the output rather than written as null.
   */
  implicit val writes: Writes[FbReply] = (
    (JsPath \ "id").writeNullable[String] and
      (JsPath \ "error").writeNullable[String] and
      (JsPath \ "message").writeNullable[String]
    )(unlift(FbReply.unapply))

  // Publish result where "error" is a numeric code
  val resultPublish =
    ((JsPath \ "id").readNullable[String] and
      (JsPath \ "error").readNullable[Int] and
      (JsPath \ "message").readNullable[String]).tupled

}
