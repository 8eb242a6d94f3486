// Stand-in for the maker's CMS domain: the reads of the handlers' messages, categories and documents.
package fr.aquasys.daeau.cms.domain

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.functional.syntax._

object Cms {
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
  val idCategoryRead: Reads[Int] = (JsPath \ "idCategory").read[Int]
  val idAndUserRead: Reads[(Int, String)] = (idRead and (JsPath \ "user").read[String]).tupled
}

case class CmsCategory(id: Int, title: String, comment: Option[String])

object CmsCategory {
  implicit val format: Format[CmsCategory] = Json.format[CmsCategory]
  val idRead: Reads[Int] = Cms.idRead
}

case class FileFtp(name: String, path: String, content: String)

object FileFtp {
  implicit val writes: Writes[FileFtp] = Json.writes[FileFtp]
}

case class CmsDocument(name: String, path: String, content: Option[String], login: Option[String],
                       dateMaj: Option[DateTime], token: Option[String], id: Option[Int] = None)

object CmsDocument {
  implicit val format: Format[CmsDocument] = Json.format[CmsDocument]
  def toFileFtp(doc: CmsDocument): FileFtp = FileFtp(doc.name, doc.path, doc.content.getOrElse(""))
}
