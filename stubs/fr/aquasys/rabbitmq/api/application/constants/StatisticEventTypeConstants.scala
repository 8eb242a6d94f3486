// Stand-in for the maker's statistic event types.
package fr.aquasys.rabbitmq.api.application.constants

object StatisticEventTypeConstants {
  val CONSULTATION = "CONSULTATION"
}
