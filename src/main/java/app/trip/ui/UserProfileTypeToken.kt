/*
 * Another Gson type token for UserModel, the same type as UserModelTypeToken.
 */
package app.trip.ui

import com.app.pickapp.driver.models.UserModel
import com.google.gson.reflect.TypeToken

class UserProfileTypeToken : TypeToken<UserModel>()
