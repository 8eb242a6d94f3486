package utils

import constants.WordpressConstants
import play.api.libs.json.{JsValue, Json}

object WordpressUtils {

  def createBody(username: String, password: String): JsValue = {
    Json.obj("username" -> username, "password" -> password)
  }

  def createWordpressToken: JsValue = {
    createBody(WordpressConstants.username, WordpressConstants.password)
  }

  // Keeps the text after the first ':' (the whole value when there is none)
  def formatTitle(value: String): String = {
    // With no ':' indexOf gives -1, so index is 0; for example, "a:b" gives index 2 and "b".
    val index = value.indexOf(":") + 1
    value.slice(index, value.size)
  }
}
