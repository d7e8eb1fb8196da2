package app.driver.callbacks

import com.app.pickapp.driver.models.AppVersionModel
import com.google.gson.reflect.TypeToken

/**
 * Subclassing captures AppVersionModel's type for Gson deserialisation.
 */
class AppVersionTypeToken2 : TypeToken<AppVersionModel>() {

}
