/*
 * Forwards document creation and deletion to the file service as RPC calls, sending the argument
 * as JSON and reading the reply as an RPCResult.
 */
package rpc

import domain.RPCResult
import fr.aquasys.daeau.cms.domain.FileFtp
import fr.aquasys.daeau.cms.domain.output.CmsDocumentOutput
import fr.aquasys.rabbitmq.api.constant.FileRouting
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import javax.inject.{Inject, Singleton}
import play.api.libs.json.{JsValue, Json}

/**
 * Sends the CMS documents to the file service
 */
@Singleton
class FileRPC @Inject()(rabbitMQUtil: RabbitMQUtil) {

  def create(file: FileFtp): RPCResult = call(FileRouting.FILE_CREATE, Json.toJson(file))

  def delete(document: CmsDocumentOutput): RPCResult = call(FileRouting.FILE_DELETE, Json.toJson(document))

  /**
   * Blocks until the reply comes; a reply that is not JSON, or lacks RPCResult's shape, throws
   * rather than returning.
   */
  private def call(key: String, body: JsValue): RPCResult = Json.parse(rabbitMQUtil.call(key, body.toString)).as[RPCResult]
}
