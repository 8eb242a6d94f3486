// Stand-in for the maker's statistic helper: the statistic message published on a statistic topic.
package fr.aquasys.rabbitmq.api.application.utils

import play.api.libs.json.Json

object StatisticUtils {
  def createStatistics(login: String, eventType: String, module: String, value: String): String =
    Json.obj("login" -> login, "eventType" -> eventType, "module" -> module, "value" -> value).toString
}
