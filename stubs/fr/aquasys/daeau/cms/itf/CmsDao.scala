// Stand-in for the maker's CMS data access: the traits the service calls, on PostgreSQL through Anorm.
package fr.aquasys.daeau.cms.itf

import anorm._
import anorm.SqlParser._
import anorm.JodaParameterMetaData._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.cms.domain.{CmsCategory, CmsDocument}
import fr.aquasys.daeau.cms.domain.input.{CmsCategoryInput, CmsInput}
import fr.aquasys.daeau.cms.domain.output.{CmsDocumentOutput, CmsOutput}
import java.sql.Connection
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[PostgresCmsDao])
trait CmsDao {
  def get(id: Int): Option[CmsOutput]
  def getAll: Seq[CmsOutput]
  def getByCategoryId(idCategory: Int): Seq[CmsOutput]
  def createWithDocument(cms: CmsInput, documents: Seq[CmsDocument]): (Int, Int)
  def update(cms: CmsInput, documents: Seq[CmsDocument], id: Int): Int
  def delete(id: Int): Int
}

class PostgresCmsDao @Inject()(database: Database) extends CmsDao {
  private val documentParser = (int("id") ~ str("name") ~ str("path")).map {
    case id ~ name ~ path => CmsDocumentOutput(id, name, path)
  }
  private val cmsParser = for {
    id <- int("id"); idCategory <- int("id_category"); title <- str("title")
    subtitle <- SqlParser.get[Option[String]]("subtitle"); author <- SqlParser.get[Option[String]]("author")
    comment <- SqlParser.get[Option[String]]("comment"); levelContent <- SqlParser.get[Option[Int]]("level_content")
    dateDebut <- SqlParser.get[Option[DateTime]]("date_debut"); dateFin <- SqlParser.get[Option[DateTime]]("date_fin")
  } yield CmsOutput(id, idCategory, title, subtitle, author, comment, levelContent, dateDebut, dateFin)

  private def select(where: String, parameters: NamedParameter*): List[CmsOutput] = database.withConnection { implicit c =>
    SQL(s"SELECT * FROM cms $where ORDER BY id").on(parameters: _*).as(cmsParser.*).map(cms => cms.copy(cmsDocument =
      SQL"SELECT id, name, path FROM cms_documents WHERE id_cms = ${cms.id} ORDER BY id".as(documentParser.*)))
  }

  def get(id: Int): Option[CmsOutput] = select("WHERE id = {id}", "id" -> id).headOption
  def getAll: Seq[CmsOutput] = select("")
  def getByCategoryId(idCategory: Int): Seq[CmsOutput] = select("WHERE id_category = {idCategory}", "idCategory" -> idCategory)

  private def fields(cms: CmsInput) = Seq[NamedParameter]("idCategory" -> cms.idCategory, "title" -> cms.title,
    "subtitle" -> cms.subtitle, "author" -> cms.author, "comment" -> cms.comment, "levelContent" -> cms.levelContent,
    "dateDebut" -> cms.dateDebut, "dateFin" -> cms.dateFin)

  private def insertDocuments(idCms: Int, documents: Seq[CmsDocument])(implicit c: Connection): Unit =
    documents.foreach(doc => SQL"""INSERT INTO cms_documents (id_cms, name, path, login, date_maj)
      VALUES ($idCms, ${doc.name}, ${doc.path}, ${doc.login}, ${doc.dateMaj})""".executeUpdate())

  def createWithDocument(cms: CmsInput, documents: Seq[CmsDocument]): (Int, Int) = database.withTransaction { implicit c =>
    val id = SQL("""INSERT INTO cms (id_category, title, subtitle, author, comment, level_content, date_debut, date_fin)
      VALUES ({idCategory}, {title}, {subtitle}, {author}, {comment}, {levelContent}, {dateDebut}, {dateFin})""")
      .on(fields(cms): _*).executeInsert(scalar[Int].single)
    insertDocuments(id, documents)
    (1, id)
  }

  def update(cms: CmsInput, documents: Seq[CmsDocument], id: Int): Int = database.withTransaction { implicit c =>
    val kept = documents.flatMap(_.id)
    SQL"SELECT id FROM cms_documents WHERE id_cms = $id".as(scalar[Int].*).filterNot(kept.contains)
      .foreach(doc => SQL"DELETE FROM cms_documents WHERE id = $doc".executeUpdate())
    insertDocuments(id, documents.filter(_.id.isEmpty))
    SQL("""UPDATE cms SET id_category = {idCategory}, title = {title}, subtitle = {subtitle}, author = {author},
      comment = {comment}, level_content = {levelContent}, date_debut = {dateDebut}, date_fin = {dateFin} WHERE id = {id}""")
      .on(fields(cms) :+ NamedParameter("id", id): _*).executeUpdate()
  }

  def delete(id: Int): Int = database.withConnection { implicit c => SQL"DELETE FROM cms WHERE id = $id".executeUpdate() }
}

@ImplementedBy(classOf[PostgresCmsCategoryDao])
trait CmsCategoryDao {
  def getAll: Seq[CmsCategory]
  def getCmsCategory(id: Int): Option[CmsCategory]
  def create(category: CmsCategoryInput): (Int, Int)
  def update(category: CmsCategory): Int
  def delete(id: Int): Int
  def createWP(): Int
}

class PostgresCmsCategoryDao @Inject()(database: Database) extends CmsCategoryDao {
  private val parser = Macro.namedParser[CmsCategory]

  def getAll: Seq[CmsCategory] = database.withConnection { implicit c =>
    SQL"SELECT id, title, comment FROM cms_categories ORDER BY id".as(parser.*)
  }
  def getCmsCategory(id: Int): Option[CmsCategory] = database.withConnection { implicit c =>
    SQL"SELECT id, title, comment FROM cms_categories WHERE id = $id".as(parser.singleOpt)
  }
  def create(category: CmsCategoryInput): (Int, Int) = database.withConnection { implicit c =>
    (1, SQL"INSERT INTO cms_categories (title, comment) VALUES (${category.title}, ${category.comment})"
      .executeInsert(scalar[Int].single))
  }
  def update(category: CmsCategory): Int = database.withConnection { implicit c =>
    SQL"UPDATE cms_categories SET title = ${category.title}, comment = ${category.comment} WHERE id = ${category.id}".executeUpdate()
  }
  def delete(id: Int): Int = database.withConnection { implicit c => SQL"DELETE FROM cms_categories WHERE id = $id".executeUpdate() }
  def createWP(): Int = database.withConnection { implicit c =>
    SQL"INSERT INTO cms_categories (id, title) VALUES (${-1}, ${"Wordpress"})".executeUpdate()
  }
}

@ImplementedBy(classOf[PostgresCmsSchedulerDao])
trait CmsSchedulerDao

class PostgresCmsSchedulerDao extends CmsSchedulerDao
