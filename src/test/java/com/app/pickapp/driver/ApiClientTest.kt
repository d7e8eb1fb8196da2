/*
 * Checks ApiClient through AccountViewModel against a test backend started once for the class. A
 * signed-in driver's request must surface the server's error text in the chosen language, and with
 * no network the result must be NO_INTERNET.
 */
package com.app.pickapp.driver

import android.net.ConnectivityManager
import app.network.api.ApiClient
import app.network.api.ResponseStatus
import app.viewmodel.AccountViewModel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.start() }
        @AfterClass @JvmStatic fun stopBackend() = TestBackend.stop()
    }

    private val state get() = TestBackend.backend!!.state

    private fun signIn(language: String): String {
        // The mobile number ends with the driver count, so each call registers a new number.
        val driver = state.registerDriver("7000${state.drivers.size}", "+591", "secret123", "Ana", "Lopez")
        // commit writes synchronously, so the token, push token and language are stored before
        // ApiClient.initialize runs.
        prefs().edit().putString("AUTH_TOKEN", "Bearer " + state.newSession(driver))
            .putString("PUSH_TOKEN", "push-1").putString("APK_LANGUAGE_CODE", language).commit()
        ApiClient.initialize(appContext())
        return driver.id
    }

    @Test
    fun serverErrorCarriesItsMessageInTheAppLanguage() {
        signIn("es")
        val vm = AccountViewModel()
        vm.verifyOtp("0000")
        val response = vm.otpState.awaitValue { it?.status == ResponseStatus.LOADING }
        assertEquals(ResponseStatus.ERROR, response.status)
        // The language code "es" written in signIn is why the message comes back in Spanish.
        assertEquals("OTP inválido", response.message)
    }

    @Test
    fun noNetworkIsReportedWithoutCallingTheServer() {
        val cm = appContext().getSystemService(ConnectivityManager::class.java)
        // Connectivity is removed before signing in and before building the view model.
        shadowOf(cm).setActiveNetworkInfo(null)
        signIn("en")
        val vm = AccountViewModel()
        vm.loadUserProfile()
        assertEquals(ResponseStatus.NO_INTERNET, vm.profileState.awaitValue { it?.status == ResponseStatus.LOADING }.status)
    }
}
