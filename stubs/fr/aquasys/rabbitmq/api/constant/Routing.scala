// Stand-in for the maker's routing keys of the services on RabbitMQ.
package fr.aquasys.rabbitmq.api.constant

object MailRouting { val MAIL_SEND = "mail.send" }

object UserRouting { val USER_SEND_NOTIF = "user.send.notif" }

object ApplicationStatisticRouting { val STATISTIC_CMS_CREATE = "statistic.cms.create" }

object FileRouting {
  val FILE_CREATE = "file.create"
  val FILE_DELETE = "file.delete"
}

object CmsRouting {
  val CMS_GET_ALL = "cms.get.all"
  val CMS_GET_SIEAU = "cms.get.sieau"
  val CMS_GET = "cms.get"
  val CMS_GET_CATEGORY = "cms.get.category"
  val CMS_CREATE = "cms.create"
  val CMS_UPDATE = "cms.update"
  val CMS_DELETE = "cms.delete"
  val CMS_CATEGORY_GET_ALL = "cms.category.get.all"
  val CMS_CATEGORY_GET = "cms.category.get"
  val CMS_CATEGORY_CREATE = "cms.category.create"
  val CMS_CATEGORY_UPDATE = "cms.category.update"
  val CMS_CATEGORY_DELETE = "cms.category.delete"
}
