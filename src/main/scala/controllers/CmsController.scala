/*
 * Registers every CMS and category handler of CmsEventsController as an RPC server on its routing
 * key when the singleton is built by injection, so no key answers until this class has been
 * instantiated.
 */
package controllers

import fr.aquasys.rabbitmq.api.constant.CmsRouting._
import fr.aquasys.rabbitmq.util.RabbitMQUtil
import javax.inject.{Inject, Singleton}

/**
 * Serves each handler of CmsEventsController as an RPC on its routing key
 */
@Singleton
class CmsController @Inject()(events: CmsEventsController, rabbitMQUtil: RabbitMQUtil) {
  // Each entry is served on its own, and each handler is eta-expanded into the message-to-reply
  // function that serve takes.
  Map(
    CMS_GET_ALL -> events.getAllCms _,
    CMS_GET_SIEAU -> events.getCms _,
    CMS_GET -> events.getCmsWithId _,
    CMS_GET_CATEGORY -> events.getCmsWithIdCategory _,
    CMS_CREATE -> events.createCms _,
    CMS_UPDATE -> events.updateCms _,
    CMS_DELETE -> events.deleteCms _,
    CMS_CATEGORY_GET_ALL -> events.getCmsCategory _,
    CMS_CATEGORY_GET -> events.getCmsCategoryWithId _,
    CMS_CATEGORY_CREATE -> events.createCmsCategory _,
    CMS_CATEGORY_UPDATE -> events.updateCmsCategory _,
    CMS_CATEGORY_DELETE -> events.deleteCmsCategory _
  ).foreach { case (key, handler) => rabbitMQUtil.serve(key, handler) }
}
