/*
 * Gives Gson the UserModel type for parsing a single user object.
 */
package app.trip.ui

import com.app.pickapp.driver.models.UserModel
import com.google.gson.reflect.TypeToken

class UserModelTypeToken : TypeToken<UserModel>()
