/*
 * Gives the tests one shared application, started lazily on first use, plus helpers for RPC calls,
 * error codes, row counts and capturing published messages.
 */
import anorm._
import hosts.{FileService, HostsServer}
import java.nio.file.{Files, Paths}
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import play.api.Play
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}
import scala.reflect.ClassTag

/** The application as Module joins it, with the stand-in hosts, started once for all tests */
object TestApp {
  /**
   * Play must start before the file service so the injector can supply the RabbitMQUtil it serves
   * on; the models directory must exist for the template test.
   */
  lazy val app = {
    val application = new GuiceApplicationBuilder().build()
    Play.start(application)
    FileService.start(application.injector.instanceOf[RabbitMQUtil])
    Files.createDirectories(Paths.get("target/models"))
    application
  }
  /**
   * A var so that tests which stop the server can restart it on port 18081; it starts as soon as
   * TestApp is first touched, before app is built.
   */
  var hostsServer = HostsServer.start(18081)
  private lazy val channel = get[RabbitMQUtil].connection.createChannel()

  def get[T: ClassTag]: T = app.injector.instanceOf[T]

  def call(key: String, message: JsValue): JsValue = Json.parse(get[RabbitMQUtil].call(key, message.toString))

  def error(key: String, message: JsValue): Int = (call(key, message) \ "error").as[Int]

  def count(table: String, id: Int): Int = get[Database].withConnection { implicit c =>
    // Only fixed table names from the tests are spliced into the SQL text; single expects exactly
    // one count row.
    SQL(s"SELECT count(*) FROM $table WHERE id = {id}").on("id" -> id).as(SqlParser.scalar[Int].single)
  }

  /** Collects what is published on the keys from now on */
  def listen(keys: String*): () => Seq[JsValue] = {
    // A server-named, exclusive, auto-delete queue keeps only messages published after listen is
    // called; the returned function drains them with auto-acknowledged gets and stops at the first
    // empty get.
    val queue = channel.queueDeclare().getQueue
    keys.foreach(channel.queueBind(queue, get[RabbitMQUtil].exchange, _))
    () => Iterator.continually(channel.basicGet(queue, true)).takeWhile(_ != null).map(r => Json.parse(r.getBody)).toList
  }
}
