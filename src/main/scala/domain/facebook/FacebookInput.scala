/*
 * Maps a message body with optional user and location ids to and from JSON through Play's
 * combinator Reads and Writes.
 */
package domain.facebook

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class FacebookInput(content: String, user: Option[String], locationId: Option[String] = None)
object FacebookInput{
  /**
   * A missing content fails the read, while absent or null optional keys become None.
   */
  implicit val reads: Reads[FacebookInput] = (
    (JsPath \ "content").read[String] and
      (JsPath \ "user").readNullable[String] and
      (JsPath \ "locationId").readNullable[String]
    )(FacebookInput.apply _)
  implicit val writes: Writes[FacebookInput] = (
    (JsPath \ "content").write[String] and
      (JsPath \ "user").writeNullable[String] and
      (JsPath \ "locationId").writeNullable[String]
    )(unlift(FacebookInput.unapply))

}
