// Stand-in for the maker's application parameters data access, on PostgreSQL through Anorm.
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class SieauParameter(parameter: String, value: Option[String])

@ImplementedBy(classOf[PostgresSieauParametersDao])
trait SieauParametersDao {
  def getAll(): Seq[SieauParameter]
}

class PostgresSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {
  def getAll(): Seq[SieauParameter] = database.withConnection { implicit c =>
    SQL"SELECT parameter, value FROM parameters".as(Macro.namedParser[SieauParameter].*)
  }
}
