import TestApp._
import controllers.CmsEventsController
import fr.aquasys.rabbitmq.util.LogUtil
import hosts.HostsServer
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient
import utils.{FacebookUtils, WordpressUtils}

class WordpressTest {
  /**
   * Expected output for post 9001: category -1, the title kept with its leading space, no
   * documents, and its WordPress category name.
   */
  val post = Json.obj("id" -> 9001, "idCategory" -> -1, "title" -> " River levels rising", "cmsDocument" -> Json.arr(),
    "categoryWPName" -> "News")

  @Test def getAllAddsWordpressPostsToDatabaseCms(): Unit = {
    val database = call("cms.get.sieau", Json.obj()).as[Seq[JsValue]]
    // get.all must list the database entries first, in the same order, followed by exactly the
    // three posts.
    val (fromDatabase, posts) = call("cms.get.all", Json.obj()).as[Seq[JsValue]].splitAt(database.size)
    assertEquals(database, fromDatabase)
    assertEquals(Set(9001, 9002, 9003), posts.map(p => (p \ "id").as[Int]).toSet)
    assertTrue(posts.contains(post))
  }

  @Test def getReadsWordpressPostWhenNotInDatabase(): Unit = {
    val statistics = listen("statistic.cms.create")
    // Reading a single post adds its content as comment and publishes a consultation statistic
    // with module -1.
    assertEquals(post + ("comment" -> Json.toJson("<p>Levels rise in the north.</p>")),
      call("cms.get", Json.obj("id" -> 9001, "user" -> "ann")))
    assertEquals(Seq(Json.obj("login" -> "ann", "eventType" -> "CONSULTATION", "module" -> "-1",
      "value" -> " River levels rising")), statistics())
    // An id found neither in the database nor among the posts answers 404.
    assertEquals(404, error("cms.get", Json.obj("id" -> 999999, "user" -> "ann")))
  }

  @Test def wordpressRefusedOrUnreachableLeavesDatabaseCms(): Unit = {
    // Wrong credentials give None rather than an exception, and with the server down get.all falls
    // back to the database entries alone.
    assertEquals(None, get[CmsEventsController].getToken(WordpressUtils.createBody("editor", "wrong")))
    hostsServer.stop(0)
    try assertEquals(call("cms.get.sieau", Json.obj()), call("cms.get.all", Json.obj()))
    finally hostsServer = HostsServer.start(18081)
  }

  @Test def postFacebookKeepsMessageAndReturnsErrors(): Unit = {
    implicit val logUtil: LogUtil = get[LogUtil]
    implicit val ws: WSClient = get[WSClient]
    val reply = FacebookUtils.postFacebook("Flood warning", "page", "user-token", Map("a" -> "1"))
    // The reply id joins the page id and the message's position in that page's list, so it depends
    // on earlier posts.
    assertEquals(Json.obj("id" -> s"page_${HostsServer.messages("page").size}"), reply)
    assertEquals("Flood warning", HostsServer.messages("page").last)
    // An empty message is refused with 400, and an unreachable server still yields an error field
    // instead of throwing.
    assertEquals(400, (FacebookUtils.postFacebook("", "page", "user-token") \ "error").as[Int])
    hostsServer.stop(0)
    try assertTrue((FacebookUtils.postFacebook("Flood warning", "page", "user-token") \ "error").isDefined)
    finally hostsServer = HostsServer.start(18081)
  }
}
