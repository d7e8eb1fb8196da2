/*
 * Gives Gson the full ReFerralRewardBean type for reflective deserialization.
 */
package app.trip.ui

import com.app.pickapp.driver.models.ReFerralRewardBean
import com.google.gson.reflect.TypeToken

class ReferralRewardTypeToken : TypeToken<ReFerralRewardBean>() {
}
