package app.driver.callbacks

import com.app.pickapp.driver.models.AppVersionModel
import com.google.gson.reflect.TypeToken

/**
 * Type token for parsing the app version JSON.
 */
class AppVersionTypeToken : TypeToken<AppVersionModel>()
