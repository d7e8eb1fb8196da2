package com.app.pickapp.driver

import app.ui.feedback.AppPreferences
import com.app.pickapp.driver.models.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @Test
    fun userSessionAndLocationSurviveARoundTrip() {
        assertFalse(AppPreferences.isLoggedIn(appContext()))
        assertEquals(UserModel(), AppPreferences.getUserSession(appContext()))
        AppPreferences.saveUserSession(appContext(), UserModel(id = "7", vFirstName = "Ana", vSymbol = "Bs"))
        AppPreferences.saveLocation(appContext(), -16.5, -68.15)
        val user = AppPreferences.getUserSession(appContext())
        assertEquals("7", user.id)
        assertEquals("Bs", user.vSymbol)
        assertEquals(-68.15, AppPreferences.getLastLocation(appContext()).longitude, 0.0)
    }
}
