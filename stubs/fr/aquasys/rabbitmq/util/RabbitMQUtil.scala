// Stand-in for the maker's RabbitMQ library: topics, RPC calls and RPC servers on amq.topic (amqp-client).
package fr.aquasys.rabbitmq.util

import com.rabbitmq.client.{AMQP, ConnectionFactory, RpcClient, RpcClientParams, RpcServer}
import com.typesafe.config.ConfigFactory
import javax.inject.Singleton
import play.api.Logger
import play.api.libs.json.Json

@Singleton
class RabbitMQUtil {
  private val config = ConfigFactory.load()
  val connection = {
    val factory = new ConnectionFactory()
    factory.setHost(config.getString("rabbitmq.host"))
    factory.setPort(config.getInt("rabbitmq.port"))
    factory.newConnection()
  }
  val exchange = "amq.topic"

  def sendTopic(key: String, message: String): Unit = {
    val channel = connection.createChannel()
    try channel.basicPublish(exchange, key, null, message.getBytes("UTF-8")) finally channel.close()
  }

  def call(key: String, message: String, timeoutMillis: Int = 20000): String = {
    val channel = connection.createChannel()
    try new String(new RpcClient(new RpcClientParams().channel(channel).exchange(exchange).routingKey(key)
      .timeout(timeoutMillis)).primitiveCall(message.getBytes("UTF-8")), "UTF-8")
    finally channel.close()
  }

  def serve(key: String, handler: play.api.libs.json.JsValue => String): Unit = {
    val channel = connection.createChannel()
    channel.queueDeclare(key, false, false, true, null)
    channel.queueBind(key, exchange, key)
    val server = new RpcServer(channel, key) {
      override def handleCall(body: Array[Byte], replyProperties: AMQP.BasicProperties): Array[Byte] = {
        val reply = try handler(Json.parse(body)) catch {
          case e: Exception =>
            Logger("rabbitmq").error(s"$key failed", e)
            Json.obj("error" -> 500, "message" -> String.valueOf(e.getMessage)).toString
        }
        reply.getBytes("UTF-8")
      }
    }
    val thread = new Thread(() => server.mainloop(), key)
    thread.setDaemon(true)
    thread.start()
  }
}
