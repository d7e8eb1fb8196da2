/*
 * Gson TypeToken that captures the nullable UserModel type for deserialization.
 */
package app.driver.callbacks

import com.app.pickapp.driver.models.UserModel
import com.google.gson.reflect.TypeToken

class LoginUserTypeToken : TypeToken<UserModel?>()
