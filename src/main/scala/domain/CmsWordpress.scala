/*
 * Reads WordPress posts from the REST JSON and maps them to CmsOutput, so posts can be answered
 * next to stored CMS entries.
 */
package domain

import fr.aquasys.daeau.cms.domain.output.CmsOutput
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.WordpressUtils

case class CmsWordpress(id: Int, title: String, content: String, categories: Seq[Int])

object CmsWordpress {
  /**
   * Title and content come from their nested rendered fields; a post missing any of the four paths
   * fails to read.
   */
  implicit val reads: Reads[CmsWordpress] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "title" \ "rendered").read[String] and
      (JsPath \ "content" \ "rendered").read[String] and
      (JsPath \ "categories").read[Seq[Int]]
    )(CmsWordpress.apply _)

  /**
   * A WordPress post as a CMS of the WordPress category (-1), its content kept only when asked
   */
  def toCmsWordpressOutput(post: CmsWordpress, withContent: Boolean, categoryName: Option[String]): CmsOutput =
    // The tests expect formatTitle to turn "a:b" into "b" and to leave "ab" as it is.
    CmsOutput(post.id, -1, WordpressUtils.formatTitle(post.title),
      comment = if (withContent) Some(post.content) else None, categoryWPName = categoryName)
}
