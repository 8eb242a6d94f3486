import TestApp._
import anorm._
import controllers.CmsEventsController
import fr.aquasys.daeau.cms.domain.input.CmsInput
import hosts.FileService.file
import java.io.File
import java.nio.file.{Files, Paths}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}
import scala.util.Try

class CmsTest {
  /**
   * The content is base64, which the file service decodes before writing; the creation test
   * compares the written bytes with the expected text.
   */
  def document(name: String): JsValue = Json.obj("name" -> name, "path" -> "cms", "content" -> "Y29udGVudA==")

  @Test def createStoresDocumentsAndSendsMailAndNotification(): Unit = {
    get[Database].withConnection { implicit c =>
      // Sets the application name and support phone parameters that the mail is expected to show;
      // the upsert keeps reruns from failing on the unique parameter.
      Seq("applicationName" -> "Water", "supportPhoneNumber" -> "0102").foreach { case (parameter, value) =>
        SQL"""INSERT INTO parameters VALUES ($parameter, $value)
          ON CONFLICT (parameter) DO UPDATE SET value = EXCLUDED.value""".execute()
      }
    }
    val published = listen("mail.send", "user.send.notif")
    // The empty mail receiver must be dropped, since exactly one mail is expected, sent to the
    // non-empty address.
    val created = call("cms.create", Json.obj("idCategory" -> 1, "title" -> "Flood <alert>", "comment" -> "<p>Rising</p>",
      "levelContent" -> 3, "sendMail" -> true, "mailReceivers" -> Seq("a@example.org", ""), "sendNotif" -> true,
      "notifReceivers" -> Seq("bob"), "cmsDocument" -> Seq(document("a.txt"))))
    val id = (created \ "id").as[Int]
    assertEquals(Json.obj("insert" -> 1, "id" -> id), created)
    val doc = (call("cms.get.sieau", Json.obj()).as[Seq[JsValue]].find(c => (c \ "id").as[Int] == id).get \ "cmsDocument" \ 0).get
    // A stored document name is today's yyyyMMdd, six more digits, an underscore and then the
    // original name.
    assertTrue((doc \ "name").as[String].matches(new DateTime().toString("yyyyMMdd") + "\\d{6}_a.txt"))
    assertEquals("content", new String(Files.readAllBytes(file(doc))))
    val Seq(mail, notification) = published()
    assertEquals("a@example.org", (mail \ "to").as[String])
    // The mail escapes HTML in the title but keeps the comment's HTML, and level 3 shows as orange
    // and Alerte; the notification keeps the title unescaped.
    Seq("Flood &lt;alert&gt;", "<p>Rising</p>", "orange", "Alerte", "Water", "0102")
      .foreach(part => assertTrue(part, (mail \ "message").as[String].contains(part)))
    assertEquals(Json.obj("notificationContent" -> Json.obj("body" -> "<p>Rising</p>", "title" -> "Flood <alert>"),
      "logins" -> Seq("bob")), notification)
  }

  @Test def modelsDirectoryTemplateWins(): Unit = {
    // A template placed in target/models must win over the default one, and an input without
    // levelContent renders its level as Information.
    val model = Paths.get("target/models/cmsEmail.html")
    Files.write(model, "<b>{title}</b> {levelName}".getBytes)
    try assertEquals("<b>T</b> Information",
      get[CmsEventsController].getCmsEmailToSend(Json.obj("idCategory" -> 1, "title" -> "T").as[CmsInput]))
    finally Files.delete(model)
    // Lists the open descriptors under /proc/self/fd, which exists only on Linux, to check that no
    // open descriptor still points at the template, so reading the template must close the file.
    assertFalse(new File("/proc/self/fd").listFiles.exists(fd => Try(Files.readSymbolicLink(fd.toPath).toString).toOption.exists(_.contains("cmsEmail.html"))))
  }

  @Test def readUpdateAndDeleteCms(): Unit = {
    // Category 77 reappears as the module of the consultation statistic published when the CMS is
    // read with a user.
    val id = (call("cms.create", Json.obj("idCategory" -> 77, "title" -> "T",
      "cmsDocument" -> Seq(document("keep.txt"), document("drop.txt")))) \ "id").as[Int]
    val statistics = listen("statistic.cms.create")
    val cms = call("cms.get", Json.obj("id" -> id, "user" -> "bob"))
    assertEquals(Seq(Json.obj("login" -> "bob", "eventType" -> "CONSULTATION", "module" -> "77", "value" -> "T")), statistics())
    assertTrue(call("cms.get.category", Json.obj("idCategory" -> 77)).as[Seq[JsValue]].contains(cms))
    val Seq(keep, drop) = (cms \ "cmsDocument").as[Seq[JsValue]]
    // Documents sent back with their ids are kept, a document left out is removed along with its
    // file, and a document without an id is added and written.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "id" -> id), call("cms.update",
      Json.obj("id" -> id, "idCategory" -> 77, "title" -> "U", "cmsDocument" -> Seq(keep, document("new.txt")))))
    val Seq(kept, added) = (call("cms.get", Json.obj("id" -> id, "user" -> "bob")) \ "cmsDocument").as[Seq[JsValue]]
    assertEquals(keep, kept)
    assertFalse(Files.exists(file(drop)))
    assertTrue(Files.exists(file(added)))
    assertEquals(Json.obj("delete" -> 1), call("cms.delete", Json.obj("id" -> id)))
    assertEquals(0, count("cms", id))
    // Deleting the CMS also removes the files of its remaining documents.
    assertFalse(Files.exists(file(kept)))
  }

  @Test def cmsErrors(): Unit = {
    // An empty message lacks the required fields for every key and answers 400, while unknown ids
    // answer 404 on update and delete.
    Seq("cms.get.category", "cms.get", "cms.create", "cms.update", "cms.delete")
      .foreach(key => assertEquals(key, 400, error(key, Json.obj())))
    val unknown = Json.obj("id" -> 999999, "idCategory" -> 1, "title" -> "T")
    assertEquals(404, error("cms.update", unknown))
    assertEquals(404, error("cms.delete", unknown))
  }
}
