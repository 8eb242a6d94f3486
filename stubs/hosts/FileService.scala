// Stand-in for the file service: file.create writes the base64 content under FILES_DIRECTORY/path/name,
// file.delete removes the file; both answer in RPCResult's shape.
package hosts

import fr.aquasys.rabbitmq.api.constant.FileRouting
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import java.nio.file.{Files, Path, Paths}
import java.util.Base64
import play.api.libs.json.{JsValue, Json}

object FileService {
  def file(message: JsValue): Path =
    Paths.get(sys.env.getOrElse("FILES_DIRECTORY", "files"), (message \ "path").as[String], (message \ "name").as[String])

  def start(rabbitMQUtil: RabbitMQUtil): Unit = {
    rabbitMQUtil.serve(FileRouting.FILE_CREATE, message => {
      val path = file(message)
      Files.createDirectories(path.getParent)
      Files.write(path, Base64.getDecoder.decode((message \ "content").as[String]))
      Json.obj("insert" -> 1).toString
    })
    rabbitMQUtil.serve(FileRouting.FILE_DELETE, message =>
      Json.obj("delete" -> (if (Files.deleteIfExists(file(message))) 1 else 0)).toString)
  }

  def main(args: Array[String]): Unit = {
    start(new RabbitMQUtil())
    Thread.currentThread.join()
  }
}
