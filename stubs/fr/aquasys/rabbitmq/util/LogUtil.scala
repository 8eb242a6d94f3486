// Stand-in for the maker's logging helper of its RabbitMQ library: writes to the application log.
package fr.aquasys.rabbitmq.util

import javax.inject.Singleton
import play.api.Logger

@Singleton
class LogUtil {
  private val logger = Logger("application")
  def info(message: String): Unit = logger.info(message)
  def error(message: String): Unit = logger.error(message)
}
