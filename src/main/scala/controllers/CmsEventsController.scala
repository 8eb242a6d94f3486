package controllers

import java.io.File

import constants.WordpressConstants._
import domain.CmsWordpress
import fr.aquasys.rabbitmq.api.constant.{MailRouting, UserRouting}
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.cms.domain.Cms.idAndUserRead
import fr.aquasys.daeau.cms.domain._
import fr.aquasys.daeau.cms.domain.input.{CmsCategoryInput, CmsInput}
import fr.aquasys.daeau.cms.domain.output.CmsOutput
import fr.aquasys.daeau.cms.itf.{CmsCategoryDao, CmsDao, CmsSchedulerDao}
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants
import fr.aquasys.rabbitmq.api.application.utils.StatisticUtils
import fr.aquasys.rabbitmq.api.constant.ApplicationStatisticRouting.STATISTIC_CMS_CREATE
import fr.aquasys.rabbitmq.util.{LogUtil, RabbitMQUtil}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.json._
import play.api.libs.ws.WSClient
import rpc.FileRPC
import utils.WordpressUtils

import javax.inject.{Inject, Singleton}
import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits._
import scala.concurrent.duration._
import scala.io.BufferedSource
import scala.util.{Failure, Success, Try}

@Singleton
class CmsEventsController @Inject() (implicit ws: WSClient, cmsDao: CmsDao, fileDao: FileRPC,
                                     cmsCategoryDao: CmsCategoryDao, cmsSchedulerDao: CmsSchedulerDao,
                                     sieauParametersDao: SieauParametersDao, logUtil: LogUtil,
                                     rabbitMQUtil: RabbitMQUtil) {

  val tokenWPRead: Reads[String] = (JsPath \ "token").read[String]
  val string_entete_token = "Bearer "
  val string_error = "No Descriptif error message "

  /**
    * Function that return all cms of SIEAU database and of wordpress
    * @param message Json received
    * @return Json send
    */
  def getAllCms(message: JsValue): String = {
    val result = cmsDao.getAll
    Json.toJson(result ++ getWPCms).toString
  }

  /**
    * Function that return all cms of SIEAU database
    * @param message Json received
    * @return Json send
    */
  def getCms(message : JsValue) : String = Json.toJson(cmsDao.getAll).toString

  /**
   * Function that return all cms on wordpress database
   * @return List of cms
   */
  def getWPCms : Seq[CmsOutput] = {

    getToken(WordpressUtils.createWordpressToken) match{
      case Some(token) =>
        val headers = ("Authorization", string_entete_token + token)
        val request = ws.url(urlPosts).withHeaders(headers)
        val resultCall = Await.result(request.get(), 20 seconds).json

        resultCall.validate[Seq[CmsWordpress]].fold(
          columnError => {
            logUtil.error(JsError.toJson(columnError).toString())

            try{
              logUtil.error("Error during call post on wordpress : " +columnError)
            }catch{
              case e : Exception =>
                logUtil.error(string_error + e.getStackTrace.mkString("\n"))
            }

            Seq.empty
          },
          articles => {
            val groupByWPCategory = articles.groupBy(_.categories.head)
            groupByWPCategory.flatMap{entry =>
              val categoryName = getCategoryName(entry._1, token)
              entry._2.map(c => CmsWordpress.toCmsWordpressOutput(c,false,categoryName))
            }.toSeq
          }
        )

      case None =>
        logUtil.error("No token found")
        Seq.empty
    }
  }

  /**
   * Function that return the token possible to communicate with wordpress API
   * @param body Body with identifier connections
   * @return Optional value of string
   */
  def getToken(body : JsValue) : Option[String] = {
    Try(Await.result(ws.url(urlToken).post(body), 10 seconds)) match {
      case Success(result) =>
        result.json.validate(tokenWPRead).fold(
          columnErrors => {
            logUtil.error(JsError.toJson(columnErrors).toString())
            None
          },
          token => Some(token)
        )
      case Failure(error) =>
        logUtil.error(error.getMessage)
        None
    }
  }

  /**
   * Function that return the name of the wordpress category with the id in parameter
   * @param id Id of the wordpress category
   * @param token Token to communicate with wordpress API
   * @return Optional name of the category
   */
  def getCategoryName(id : Int, token : String) : Option[String]= {
    val headers = ("Authorization", string_entete_token + token)
    val request = ws.url(urlCategories).withHeaders(headers)
    Await.result(request.get().map(response =>{

      response.json.validate[JsArray].fold(
        columnError => {
          logUtil.error(JsError.toJson(columnError).toString())

          try{
            logUtil.error((response.json \ "DescriptifError").as[String])
          }catch{
            case e : Exception =>
              logUtil.error(string_error + e.getStackTrace.mkString("\n"))
          }
          Some("Error")
        },
        categories =>
          categories.value.find(o => (o \ "id").as[Int] == id) match{
            case Some(category) => (category \ "name").asOpt[String]
            case None => None
          }

      )
    }),20 seconds)
  }

  /**
   * Function that return the cms associate with id in parameter
   * @param message Json received
   * @return Json send
   */
  def getCmsWithId(message: JsValue): String =
    message.validate(idAndUserRead).fold(
      columnErrors => {
        logUtil.error(s"Can't get cms:\n${JsError.toJson(columnErrors).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        val (id , user) = read
        cmsDao.get(id) match {
          case Some(cms) =>
            sendStatistic(
              STATISTIC_CMS_CREATE,
              StatisticUtils.createStatistics(
                user, StatisticEventTypeConstants.CONSULTATION,
                cms.idCategory.toString, cms.title
              )
            )
            Json.toJson(cms).toString
          case _ =>
            getToken(WordpressUtils.createWordpressToken) match{
              case Some(token) =>
                val url = urlPost+ id.toString
                val headers = ("Authorization", string_entete_token + token)
                val request = ws.url(url).withHeaders(headers)
                val resultCall = Await.result(request.get(), 20 seconds).json

                resultCall.validate[CmsWordpress].fold(
                  columnError => {
                    logUtil.error(JsError.toJson(columnError).toString())

                    try{
                      logUtil.error("Error during call post on wordpress : " +columnError)
                    }catch{
                      case e : Exception =>
                        logUtil.error(string_error + e.getStackTrace.mkString("\n"))
                    }
                    Json.obj("error" -> 404).toString
                  },
                  article => {
                    val categoryName = getCategoryName(article.categories.head, token)
                    val result = CmsWordpress.toCmsWordpressOutput(article, true, categoryName)
                    sendStatistic(
                      STATISTIC_CMS_CREATE,
                      StatisticUtils.createStatistics(
                        user, StatisticEventTypeConstants.CONSULTATION,
                        result.idCategory.toString, result.title
                      )
                    )
                    Json.toJson(result).toString
                  }
                )
              case None =>
                logUtil.error("No token found")
                Json.obj("error" -> 404).toString
              }
        }
      }
    )

  /**
   * Function that send a statistic on the topic with the route key in parameter
   * @param routeKey Route key of the topic
   * @param statistic Statistic to send
   * @return Always true
   */
  def sendStatistic(routeKey: String, statistic: String): Boolean ={
    rabbitMQUtil.sendTopic(routeKey, statistic)
    true
  }

  /**
   * Function that return the cms associated with the category id in parameter
   * @param message Json received
   * @return Json send
   */
  def getCmsWithIdCategory(message: JsValue): String =
    message.validate(Cms.idCategoryRead).fold(
      columnErrors => {
        logUtil.error(s"Can't read cms category :\n${JsError.toJson(columnErrors).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        val result = cmsDao.getByCategoryId(read)
        Json.toJson(result).toString
      }
    )


  /**
   * Function that return all cms categories on SIEAU database
   * @param message Json received
   * @return Json send
   */
  def getCmsCategory(message: JsValue): String = Json.toJson(cmsCategoryDao.getAll).toString

  /**
   * Function that return the cms category associate with id in parameter
   * @param message Json received
   * @return Json send
   */
  def getCmsCategoryWithId(message: JsValue): String  =
    message.validate(CmsCategory.idRead).fold(
      columnErrors => {
        logUtil.error(s"Can't get cms category:\n${JsError.toJson(columnErrors).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        cmsCategoryDao.getCmsCategory(read) match {
          case Some(cmsCategory) => Json.toJson(cmsCategory).toString
          case None => Json.obj("error" -> 404).toString
        }

      }
    )


  /**
    * Function that insert new cms on SIEAU database
    * @param message Json received
    * @return Json to send
    */
  def createCms(message: JsValue): String = {
    message.validate[CmsInput].fold(
      columnErrors => {
        logUtil.error(s"Error validate Json to get cms :\n${JsError.toJson(columnErrors).toString()}")
        Json.obj("error" -> 400).toString
      },
      validateCms => {
        val documentsFormatted = validateCms.cmsDocument.map(doc => formatDoc(doc))
        val (res,id) = cmsDao.createWithDocument(validateCms, documentsFormatted)
        documentsFormatted.map(doc => {
          fileDao.create(CmsDocument.toFileFtp(doc))
        })
        if(validateCms.sendMail.contains(true) && validateCms.mailReceivers.exists(_.nonEmpty)){
          val message: String = getCmsEmailToSend(validateCms)
          validateCms.mailReceivers.get.filter(_.length != 0).foreach(email => {
            val body = Json.obj(
              "message" ->message,
              "subject" -> validateCms.title ,
              "from" -> "contact@mailer.example" ,
              "to" -> email,
              "isHtml" -> true
            )
            rabbitMQUtil.sendTopic(MailRouting.MAIL_SEND, body.toString())
          })
        }
        if(validateCms.sendNotif.contains(true) && validateCms.notifReceivers.exists(_.nonEmpty)) {
          val bodyNotif = Json.obj(
            "notificationContent" -> Json.obj(
              "body" -> validateCms.comment,
              "title" -> validateCms.title
            ),
            "logins" -> validateCms.notifReceivers
          )
          rabbitMQUtil.sendTopic(UserRouting.USER_SEND_NOTIF, bodyNotif.toString())
        }
        Json.obj(
          "insert" -> res,
          "id" -> id
        ).toString
      }
    )
  }

  /**
    * Function that update cms with new information
    * @param message Json received
    * @return Json to send
    */
  def updateCms(message: JsValue): String = {
    message.validate(CmsInput.cmsInputIdRead).fold(
      columnErrors => {
        logUtil.error(s"Error validate Json to update cms :\n${JsError.toJson(columnErrors).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        val cms = read._1
        val id = read._2
        cmsDao.get(id) match {
          case Some(cmsBDD) =>
            cmsBDD.categoryWPName match {
              case Some(_) =>
                Json.obj("error" -> 403).toString
              case None =>
                cmsBDD.cmsDocument.foreach(doc =>
                  if(!cms.cmsDocument.exists(_.id.getOrElse(-1) == doc.id)){
                    fileDao.delete(doc)
                  }
                )
                val documentsFormatted =
                  cms.cmsDocument.map(doc => {
                  if (doc.id.isEmpty) {
                    val docFormat = formatDoc(doc)
                    fileDao.create(CmsDocument.toFileFtp(docFormat))
                    docFormat
                  } else {
                    doc
                  }
                })
                Json.obj(
                  "update" -> cmsDao.update(cms, documentsFormatted, id),
                  "insert" -> 0,
                  "id" -> id
                ).toString
            }

          case None =>
            Json.obj("error" -> 404).toString
        }
      }
    )
  }

  /**
   * Prefix the document name with the current date
   * @param doc Document to rename
   * @return Renamed document
   */
  private def formatDoc(doc : CmsDocument) = {
    val date: DateTime = new DateTime()
    val format = DateTimeFormat.forPattern("YYYYMMddHHmmss")
    val dateStr = format.print(date)
    val name = dateStr +"_"+doc.name
    logUtil.info("File rename to :"+name)
    new CmsDocument(name, doc.path, doc.content, doc.login, doc.dateMaj, doc.token)
  }

  /**
    * Function that delete cms with id
    * @param message Json received from exterior
    * @return Json to send
    */
  def deleteCms(message: JsValue): String = {
    message.validate(Cms.idRead).fold(
      columnErrors => {
        logUtil.error(s"Error validate Json to delete cms :\n${JsError.toJson(columnErrors).toString()}")
        Json.obj("error" -> 400).toString()
      },
      id => {
        cmsDao.get(id) match {
          case Some(cms) =>
            cms.cmsDocument.foreach(doc =>{
              fileDao.delete(doc)
            })
            Json.obj(
              "delete" -> cmsDao.delete(id)
            ).toString
          case None =>
            Json.obj("error" -> 404).toString
        }
      }
    )
  }

  /**
   * Function that insert new  cms categories on SIEAU database
   * @param message Json received
   * @return Json to send
   */
  def createCmsCategory(message : JsValue) : String ={
    message.validate[CmsCategoryInput].fold(
      columnErrors => {
        Json.obj("error"->401).toString
      },
      cmsCategoryInput => {
        cmsCategoryDao.create(cmsCategoryInput) match {
          case null =>
            Json.obj("error"->500).toString
          case result =>
            Json.obj(
              "update" -> 0,
              "insert" -> result._1,
              "id" -> result._2
            ).toString
        }
      }
    )
  }

  /**
   * Function that update cms categories on SIEAU database
   * @param message Json received
   * @return Json to send
   */
  def updateCmsCategory(message: JsValue): String = {
    message.validate[CmsCategory] match{
      case JsSuccess(category, _) =>
        val id = category.id
        cmsCategoryDao.getCmsCategory(id) match{
          case Some(categoryBDD) =>
            val update = cmsCategoryDao.update(category)
            Json.obj(
              "update" -> update,
              "insert" -> 0
            ).toString
          case None =>
            Json.obj("error"-> 401).toString
        }
      case JsError(_) =>
        Json.obj("error" -> 400).toString
    }
  }

  /**
   * Function that delete cms category with id
   * @param message Json received from exterior
   * @return Json to send
   */
  def deleteCmsCategory(message: JsValue): String = {
    message.validate(CmsCategory.idRead) match {
      case JsSuccess(id, _) =>
        cmsCategoryDao.getCmsCategory(id) match{
          case Some(_) =>
            val delete = cmsCategoryDao.delete(id)
            Json.obj(
              "update" -> delete,
              "insert" -> 0
            ).toString
          case None =>
            Json.obj("error"-> 404).toString
        }
      case JsError(_) =>
        Json.obj("error" -> 400).toString
    }
  }

  /**
    * Get cms formatted to be displayed in email
    * @param cmsInput Cms inputed
    * @return cms email formatted
    */
  def getCmsEmailToSend(cmsInput : CmsInput) : String = {
    val source : BufferedSource = sys.env.get("MODELS_DIRECTORY") match {
      case Some(path) =>
        val models : Array[File] = new File(path).listFiles()
        if(models.exists(file => file.getName == "cmsEmail.html")){
          scala.io.Source.fromFile(new File(path+"/cmsEmail.html"))
        }else{
          scala.io.Source.fromFile(this.getClass.getResource("/cmsEmail.html").toURI)
        }
      case None => scala.io.Source.fromFile(this.getClass.getResource("/cmsEmail.html").toURI)
    }
    val levelColor = cmsInput.levelContent match {
      case Some(1) => "blue"
      case Some(2) => "green"
      case Some(3) => "orange"
      case Some(4) => "red"
      case _ => "blue"
    }
    val levelName = cmsInput.levelContent match {
      case Some(1) => "Information"
      case Some(2) => "Information"
      case Some(3) => "Alerte"
      case Some(4) => "Crise"
      case _ => "Information"
    }
    val parameters = sieauParametersDao.getAll()
    (try source.getLines.mkString("") finally source.close())
      .replace("{title}", escapeHtml(cmsInput.title))
      .replace("{subtitle}", escapeHtml(cmsInput.subtitle.getOrElse("")))
      .replace("{author}", escapeHtml(cmsInput.author.getOrElse("Acme")))
      .replace("{content}", cmsInput.comment.getOrElse(""))
      .replace("{applicationName}", parameters.find(_.parameter == "applicationName").flatMap(_.value).getOrElse("GEMAPI"))
      .replace("{levelColor}", levelColor)
      .replace("{levelName}", levelName)
      .replace("{startDate}", cmsInput.dateDebut.map(_.toString("dd/MM/YYYY HH:mm")).getOrElse(""))
      .replace("{endDate}", cmsInput.dateFin.map(_.toString("- dd/MM/YYYY HH:mm")).getOrElse(""))
      .replace("{applicationUrl}", sys.env.getOrElse("APPLICATION_URL", ""))
      .replace("{supportEmail}", parameters.find(_.parameter == "supportMailAddress").flatMap(_.value).getOrElse(""))
      .replace("{supportAddress}", parameters.find(_.parameter == "companyAddress").flatMap(_.value).getOrElse(""))
      .replace("{supportPhone}", parameters.find(_.parameter == "supportPhoneNumber").flatMap(_.value).getOrElse(""))
  }

  private def escapeHtml(text: String): String = text.flatMap {
    case '&' => "&amp;"
    case '<' => "&lt;"
    case '>' => "&gt;"
    case '"' => "&quot;"
    case '\'' => "&#39;"
    case c => c.toString
  }

}
