import com.google.inject.AbstractModule
import controllers.CmsController
import utils.OnStartupModule

class Module extends AbstractModule {

  override def configure() = {
    // eager Singletons load on startup, if you want something to load on startup (i.e one of my scheduled jobs run)
    // instantiate singleton job in the object below:
    bind(classOf[OnStartupModule]).asEagerSingleton

    // Eager binding builds the controller at boot, so wiring errors fail startup.
    bind(classOf[CmsController]).asEagerSingleton()

  }
}
