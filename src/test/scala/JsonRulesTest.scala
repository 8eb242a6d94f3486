/*
 * Pins the JSON reading and writing rules of the Facebook, RPC result and mail messages, and the
 * output of the title and query-string helpers, all without starting the application.
 */
import domain.RPCResult
import domain.facebook.{FacebookInput, FbReply}
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNull, Json}
import utils.{CommonReadUtil, FacebookUtils, WordpressUtils}

class JsonRulesTest {
  @Test def facebookInputAndReply(): Unit = {
    // content is required, a null user reads as None, and None fields are left out when written.
    assertTrue(Json.obj("user" -> "u").validate[FacebookInput].isError)
    val input = Json.obj("content" -> "c", "user" -> JsNull).as[FacebookInput]
    assertEquals(FacebookInput("c", None), input)
    assertEquals(Json.obj("content" -> "c"), Json.toJson(input))
    assertEquals(FbReply(None, None, None), Json.obj().as[FbReply])
    assertEquals(Json.obj("id" -> "1"), Json.toJson(FbReply(Some("1"), None, None)))
    val numeric = Json.obj("error" -> 400, "message" -> "m")
    // A numeric error fails FbReply's reads, yet resultPublish accepts it and yields the tuple.
    assertTrue(numeric.validate[FbReply].isError)
    assertEquals((None, Some(400), Some("m")), numeric.as(FbReply.resultPublish))
  }

  @Test def rpcResultAndMailsReads(): Unit = {
    assertEquals(RPCResult(Some(1), None, None), Json.obj("insert" -> 1, "delete" -> JsNull).as[RPCResult])
    // mailsReads needs the mails list and yields user, id and mails in that order.
    assertTrue(Json.obj("user" -> "u", "id" -> 1).validate(CommonReadUtil.mailsReads).isError)
    assertEquals(("u", 1, Seq("m")), Json.obj("user" -> "u", "id" -> 1, "mails" -> Seq("m")).as(CommonReadUtil.mailsReads))
  }

  @Test def titlesAndParameters(): Unit = {
    assertEquals("b", WordpressUtils.formatTitle("a:b"))
    assertEquals("ab", WordpressUtils.formatTitle("ab"))
    assertEquals("", FacebookUtils.getParams(Map()))
    assertEquals("?a=1&b=2", FacebookUtils.getParams(Map("a" -> "1", "b" -> "2")))
    // Values are form-encoded in UTF-8: a space becomes +, & and = are escaped, and the accented
    // letter becomes two percent-encoded bytes.
    assertEquals("?q=a+%26+b%3D%C3%A9", FacebookUtils.getParams(Map("q" -> "a & b=\u00e9")))
  }
}
