// Stand-in for the maker's CMS output: a CMS as the handlers answer it, with its stored documents.
package fr.aquasys.daeau.cms.domain.output

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaWrites._

case class CmsDocumentOutput(id: Int, name: String, path: String)

object CmsDocumentOutput {
  implicit val writes: Writes[CmsDocumentOutput] = Json.writes[CmsDocumentOutput]
}

case class CmsOutput(id: Int, idCategory: Int, title: String, subtitle: Option[String] = None,
                     author: Option[String] = None, comment: Option[String] = None,
                     levelContent: Option[Int] = None, dateDebut: Option[DateTime] = None,
                     dateFin: Option[DateTime] = None, cmsDocument: Seq[CmsDocumentOutput] = Nil,
                     categoryWPName: Option[String] = None)

object CmsOutput {
  implicit val writes: Writes[CmsOutput] = Json.writes[CmsOutput]
}
