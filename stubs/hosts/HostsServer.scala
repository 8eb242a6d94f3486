// Stand-in for the WordPress REST API (posts and categories from stubs/wordpress.json, JWT-style token)
// and for the social network service (messages posted to a page), on one HTTP server, port HOSTS_PORT.
package hosts

import constants.WordpressConstants
import com.sun.net.httpserver.{HttpExchange, HttpServer}
import java.net.InetSocketAddress
import java.nio.file.{Files, Paths}
import java.util.UUID
import play.api.libs.json._
import scala.collection.mutable

object HostsServer {
  private val data = Json.parse(Files.readAllBytes(Paths.get("stubs/wordpress.json")))
  private val tokens = mutable.Set[String]()
  val messages: mutable.Map[String, mutable.Buffer[String]] = mutable.Map()

  private def error(status: Int, code: String) = (status, Json.obj("code" -> code, "data" -> Json.obj("status" -> status)))

  private def wordpress(exchange: HttpExchange, body: JsValue): (Int, JsValue) = {
    val path = exchange.getRequestURI.getPath.stripPrefix("/wp-json")
    val token = Option(exchange.getRequestHeaders.getFirst("Authorization")).map(_.stripPrefix("Bearer "))
    if (path == "/jwt-auth/v1/token") {
      if ((body \ "username").asOpt[String].contains(WordpressConstants.username) &&
        (body \ "password").asOpt[String].contains(WordpressConstants.password)) {
        val newToken = UUID.randomUUID.toString
        // Answers with the token alone, while the WordPress JWT authentication plugin also returns
        // the user's email and names.
        tokens += newToken
        (200, Json.obj("token" -> newToken))
      } else error(403, "[jwt_auth] incorrect_password")
    } else if (!token.exists(tokens.contains)) error(403, "jwt_auth_invalid_token")
    else path match {
      // Posts and categories are served here only with a token, whereas WordPress lets anyone read
      // published ones, and each list comes whole in one reply, where WordPress pages it at ten
      // items by default.
      case "/wp/v2/posts" => (200, (data \ "posts").get)
      case "/wp/v2/categories" => (200, (data \ "categories").get)
      case p if p.startsWith("/wp/v2/posts/") =>
        (data \ "posts").as[Seq[JsValue]].find(post => (post \ "id").as[Int].toString == p.stripPrefix("/wp/v2/posts/"))
          .map(post => (200, post)).getOrElse(error(404, "rest_post_invalid_id"))
      case _ => error(404, "rest_no_route")
    }
  }

  private def socialNetwork(exchange: HttpExchange, body: JsValue): (Int, JsValue) = {
    val pageId = exchange.getRequestURI.getPath.split("/")(4)
    val message = (body \ "message").asOpt[String].getOrElse("")
    if (!Option(exchange.getRequestHeaders.getFirst("Authorization")).contains(sys.env.getOrElse("APPLICATION_TOKEN", "")))
      (401, Json.obj("error" -> 401, "message" -> "Invalid application token"))
    else if (message.isEmpty) (400, Json.obj("error" -> 400, "message" -> "Empty message"))
    else synchronized {
      val pageMessages = messages.getOrElseUpdate(pageId, mutable.Buffer())
      pageMessages += message
      (200, Json.obj("id" -> s"${pageId}_${pageMessages.size}"))
    }
  }

  def start(port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/", exchange => {
      val input = exchange.getRequestBody.readAllBytes()
      val body = if (input.isEmpty) JsNull else Json.parse(input)
      val (status, reply) =
        if (exchange.getRequestURI.getPath.startsWith("/services/socialnetwork/facebook/")) socialNetwork(exchange, body)
        else wordpress(exchange, body)
      val bytes = reply.toString.getBytes("UTF-8")
      exchange.getResponseHeaders.set("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    })
    server.start()
    server
  }

  def main(args: Array[String]): Unit = start(sys.env.getOrElse("HOSTS_PORT", "8081").toInt)
}
