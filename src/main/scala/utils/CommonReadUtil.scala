/*
 * Play JSON Reads that each pull one field out of a JSON object, so parsing fails with a JsError
 * when the key is missing or has the wrong type.
 */
package utils

import play.api.libs.json.JsPath
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._

object CommonReadUtil {
  val userReads = (JsPath \ "user").read[String]
  /**
   * The three field reads are combined and tupled into a Reads of (String, Int, Seq[String]),
   * which succeeds only when all three fields parse.
   */
  val mailsReads = ((JsPath \ "user").read[String] and
    (JsPath \ "id").read[Int] and
    (JsPath \ "mails").read[Seq[String]]).tupled
  val idReads = (JsPath \ "id").read[Int]
  val codeReads = (JsPath \ "code").read[String]
  val errorReads = (JsPath \ "error").read[Int]
  val updateReads = (JsPath \ "update").read[Int]
  val insertReads = (JsPath \ "insert").read[Int]
  val deleteReads = (JsPath \ "delete").read[Int]
}
