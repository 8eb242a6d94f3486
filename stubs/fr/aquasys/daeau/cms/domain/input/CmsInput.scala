// Stand-in for the maker's CMS input messages.
package fr.aquasys.daeau.cms.domain.input

import fr.aquasys.daeau.cms.domain.CmsDocument
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.functional.syntax._

case class CmsInput(idCategory: Int, title: String, subtitle: Option[String], author: Option[String],
                    comment: Option[String], levelContent: Option[Int], dateDebut: Option[DateTime],
                    dateFin: Option[DateTime], sendMail: Option[Boolean], mailReceivers: Option[Seq[String]],
                    sendNotif: Option[Boolean], notifReceivers: Option[Seq[String]], cmsDocument: Seq[CmsDocument] = Nil)

object CmsInput {
  implicit val reads: Reads[CmsInput] = Json.using[Json.WithDefaultValues].reads[CmsInput]
  val cmsInputIdRead: Reads[(CmsInput, Int)] = (reads and (JsPath \ "id").read[Int]).tupled
}

case class CmsCategoryInput(title: String, comment: Option[String])

object CmsCategoryInput {
  implicit val reads: Reads[CmsCategoryInput] = Json.reads[CmsCategoryInput]
}
