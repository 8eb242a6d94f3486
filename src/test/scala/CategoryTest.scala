/*
 * Exercises the category handlers end to end through RabbitMQ RPC calls on the shared test
 * application: the startup creation of category -1, the create, get, update and delete cycle, and
 * the error codes. Results are checked both in the replies and directly in the cms_categories
 * table.
 */
import TestApp._
import anorm._
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}
import utils.OnStartupModule

class CategoryTest {
  @Test def startCreatesWordpressCategoryOnceAndServesTheHandlers(): Unit = {
    // Deleting row -1 first makes the first createWPCategory call return false and the second
    // true, and exactly one row -1 must remain afterwards.
    get[Database].withConnection { implicit c => SQL"DELETE FROM cms_categories WHERE id = ${-1}".execute() }
    assertFalse(get[OnStartupModule].createWPCategory())
    assertTrue(get[OnStartupModule].createWPCategory())
    assertEquals(1, count("cms_categories", -1))
    assertTrue(call("cms.category.get.all", Json.obj()).as[Seq[JsValue]].exists(c => (c \ "id").as[Int] == -1))
  }

  @Test def createGetUpdateAndDeleteCategory(): Unit = {
    val created = call("cms.category.create", Json.obj("title" -> "Alerts"))
    val id = (created \ "id").as[Int]
    // A create answers update 0 and insert 1 with the new id, while update and delete answer
    // update 1 and insert 0 without an id.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "id" -> id), created)
    // A category saved without a comment is answered with no comment field at all.
    assertEquals(Json.obj("id" -> id, "title" -> "Alerts"), call("cms.category.get", Json.obj("id" -> id)))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0),
      call("cms.category.update", Json.obj("id" -> id, "title" -> "Crisis", "comment" -> "c")))
    assertEquals(Json.obj("id" -> id, "title" -> "Crisis", "comment" -> "c"), call("cms.category.get", Json.obj("id" -> id)))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), call("cms.category.delete", Json.obj("id" -> id)))
    assertEquals(0, count("cms_categories", id))
  }

  @Test def categoryErrors(): Unit = {
    val unknown = Json.obj("id" -> 999999, "title" -> "None")
    assertEquals(404, error("cms.category.get", unknown))
    assertEquals(400, error("cms.category.get", Json.obj()))
    // A create without a title and an update of an unknown id both answer 401, a missing id
    // answers 400, and an unknown id answers 404 on get and delete.
    assertEquals(401, error("cms.category.create", Json.obj("comment" -> "no title")))
    assertEquals(401, error("cms.category.update", unknown))
    assertEquals(400, error("cms.category.update", Json.obj("title" -> "no id")))
    assertEquals(404, error("cms.category.delete", unknown))
    assertEquals(400, error("cms.category.delete", Json.obj()))
  }
}
