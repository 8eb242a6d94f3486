/*
 * Injected startup component that checks for the CMS category with id -1 and creates it through
 * the DAO when it is absent.
 */
package utils

import fr.aquasys.daeau.cms.itf.CmsCategoryDao
import fr.aquasys.rabbitmq.util.LogUtil

import javax.inject.{Inject, Singleton}

@Singleton
class OnStartupModule @Inject()(implicit logUtil: LogUtil, cmsCategoryDao: CmsCategoryDao) {

  // Runs in the constructor, once for each instance.
  createWPCategory()

  def createWPCategory(): Boolean = {
    logUtil.info("Checking if wp_category exist in cms_categories tables")
    cmsCategoryDao.getCmsCategory(-1) match {
      case Some(_) => {
        logUtil.info("WP Category already exist")
        true
      }
      case None => cmsCategoryDao.createWP()
        false
    }
  }
}
