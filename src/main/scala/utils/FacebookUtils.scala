/*
 * Posts a message to a page through an endpoint built from an environment variable, waiting up to
 * sixty seconds, and returns any failure as JSON instead of throwing.
 */
package utils

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

import java.net.URLEncoder

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

object FacebookUtils {
  val FACEBOOK_ENDPOINT = System.getenv("AQUA6BO_URL") + "/services/socialnetwork/facebook"
  def getParams(params: Map[String, String]): String = {
    // Example: Map("a b" -> "c") gives "?a+b=c"; an empty map adds nothing, so the URL gets no
    // stray '?'.
    if(params.isEmpty) "" else
      "?" + params.map(o => URLEncoder.encode(o._1, "UTF-8") + "=" + URLEncoder.encode(o._2, "UTF-8")).mkString("&")
  }
  def postFacebook(message: String, pageId: String, userToken: String, params:Map[String, String] = Map())(implicit logUtil: LogUtil, ws: WSClient): JsValue = {
    try {
      val applicationToken: String = System.getenv("APPLICATION_TOKEN")
      val url = FACEBOOK_ENDPOINT + "/" + pageId + "/message" + getParams(params)
      val res = Await.result(
        ws.url(url)
          .withHeaders("Authorization" -> applicationToken)
          .post(Json.obj("message" -> message, "userToken" -> userToken)), 60.seconds)
      Json.parse(res.body)
    } catch {
      // A timeout, a connection failure or a body that is not JSON lands here, so callers check
      // for an "error" key.
      case e: Exception =>
        logUtil.error(e.getMessage)
        Json.obj("error" -> e.getMessage)
    }
  }

}
