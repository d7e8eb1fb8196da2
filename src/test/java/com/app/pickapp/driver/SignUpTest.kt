/*
 * Drives sign-up from the form to the code check. start grants location, camera and storage
 * permissions and turns GPS on. openForm feeds one location fix to the activity's callback, which
 * loads the area's documents and car models, and then fills in the form. pickLicence runs the
 * document screen, hands it a cropper result, and relays that screen's result back to sign-up.
 * After that, a sign-up press leads to VerifyOTPActivity, and the right code opens
 * ReferralPromoCodeActivity.
 */
package com.app.pickapp.driver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.canhub.cropper.CropImage
import com.google.android.gms.location.LocationResult
import com.google.android.material.checkbox.MaterialCheckBox
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Signing up with a car and the documents the area asks for, then on to the code check. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : BackendTest() {
    @Before
    fun start() {
        // Permissions and the GPS provider are set before any activity is built, so its permission
        // checks pass and location updates are requested.
        shadowOf(appContext() as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(appContext().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** The form as the area's first fix fills it, typed in by the driver. */
    private fun openForm(mobile: String): SignUpActivityNew {
        val signUp = Robolectric.buildActivity(SignUpActivityNew::class.java).setup().get()
        // locationCallback becomes non-null once the activity asks for updates. The fix is
        // delivered by calling it directly.
        waitUntil { signUp.locationCallback != null }
        // One fix at -17.78, -63.18, the same point where the seeded trips start.
        signUp.locationCallback!!.onLocationResult(LocationResult.create(listOf(Location("gps").apply { latitude = -17.78; longitude = -63.18 })))
        // The fix triggers the loads. The form is filled only after the two required documents and
        // the car models have arrived.
        waitUntil { signUp.documents.size == 2 && signUp.carModels.isNotEmpty() }
        mapOf(R.id.regProfileFName to "Ana", R.id.regProfileLName to "Lopez", R.id.regProfilePhone to mobile,
            R.id.regNewPass to "secret123", R.id.regNewConfirmPass to "secret123", R.id.regProfileCarColor to "Red",
            R.id.regProfileCarNumber to "3344-XYZ").forEach { (id, text) -> signUp.findViewById<EditText>(id).setText(text) }
        // Chooses the sixth entry of the year spinner. Which year that is, is not checked.
        signUp.findViewById<AppCompatSpinner>(R.id.spinnerCarYear).setSelection(5)
        signUp.findViewById<MaterialCheckBox>(R.id.checkboxTerms).isChecked = true
        return signUp
    }

    /** Picks the licence on the documents screen; the cropper's answer is handed back as the device would. */
    private fun pickLicence(signUp: SignUpActivityNew, image: File) {
        signUp.findViewById<android.view.View>(R.id.txtBtnUploadDocuments).press()
        // Captures the start-for-result intent. The same intent is used later to route the
        // document screen's result back to sign-up.
        val toDocuments = shadowOf(signUp).nextStartedActivityForResult
        val documents = Robolectric.buildActivity(DocumentUploadForFirstTimeActivityNew::class.java, toDocuments.intent).setup().get()
        // The first row of the container is the first required document, and its upload image
        // starts the cropper.
        documents.findViewById<LinearLayout>(R.id.uploadedDocumentContainer).getChildAt(0)
            .findViewById<ImageView>(R.id.imgUpload).press()
        val toCropper = shadowOf(documents).nextStartedActivityForResult
        // Builds the cropper's result by hand, with the file's uri as both the original and the
        // cropped image. It is then delivered as RESULT_OK under the cropper's result key.
        val cropped = CropImage.ActivityResult(Uri.fromFile(image), Uri.fromFile(image), null, floatArrayOf(), Rect(), 0, Rect(), 1)
        shadowOf(documents).receiveResult(toCropper.intent, Activity.RESULT_OK,
            Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))
        // Uploading finishes the document screen with a result code and intent, which are passed
        // to sign-up as its activity result.
        documents.findViewById<TextView>(R.id.btnUploadDoc).press()
        shadowOf(signUp).receiveResult(toDocuments.intent, shadowOf(documents).resultCode, shadowOf(documents).resultIntent)
        // Clears recorded starts, so the later awaitNextActivity sees the screen after sign-up and
        // not the document screen.
        shadowOf(signUp).clearNextStartedActivities()
    }

    /**
     * The first sign-up press has no document and gets pls_select_documents. After the licence is
     * picked, a second press opens VerifyOTPActivity with the driver's code as
     * KEY_VERIFICATION_CODE. The backend then holds car model "1", the colour and the image bytes
     * under document "1".
     */
    @Test
    fun aNewDriverSignsUpWithTheLicenceAndIsAskedForTheCode() {
        // Five known bytes written to the cache directory, later compared with what the backend
        // received.
        val image = File(appContext().cacheDir, "licence.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        val signUp = openForm("73330001")
        signUp.findViewById<TextView>(R.id.btnSignUp).press()
        waitUntil { signUp.snackbarTexts().isNotEmpty() }
        assertEquals(listOf(signUp.getString(R.string.pls_select_documents)), signUp.snackbarTexts())

        pickLicence(signUp, image)
        signUp.findViewById<TextView>(R.id.btnSignUp).press()
        val next = signUp.awaitNextActivity()
        assertEquals(VerifyOTPActivity::class.java.name, next.component!!.className)
        val driver = state.findDriver("73330001", "+591")
        assertEquals(driver.otp, next.getStringExtra("KEY_VERIFICATION_CODE"))
        assertEquals("1", driver.carModelId)
        assertEquals("Red", driver.carColor)
        // The upload delivered the file's bytes unchanged.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), driver.documents["1"])

        // The right code signs the new driver in and opens the referral step
        val verify = Robolectric.buildActivity(VerifyOTPActivity::class.java, next).setup().get()
        verify.findViewById<EditText>(R.id.pinEntryView).setText(driver.otp)
        assertEquals(ReferralPromoCodeActivity::class.java.name, verify.awaitNextActivity().component!!.className)
        // Entering the code also marks the device as signed in.
        assertTrue(prefs().getBoolean("IS_LOGGED_IN", false))
    }

    /**
     * The mobile is registered before the form opens. Sign-up then shows the server's refusal, and
     * no second driver with that number is created.
     */
    @Test
    fun aTakenMobileIsRefusedWithTheServersMessage() {
        state.registerDriver("73330002", "+591", "secret123", "Eva", "Rojas")
        val signUp = openForm("73330002")
        // Sets each document's local file path directly, skipping the document screen, so the
        // document check passes and the request reaches the server.
        signUp.documents.forEach { it.documentLocalFilePath = File(appContext().cacheDir, "doc.jpg").apply { writeBytes(byteArrayOf(9)) }.path }
        signUp.findViewById<TextView>(R.id.btnSignUp).press()
        waitUntil { signUp.snackbarTexts().isNotEmpty() }
        assertEquals(listOf("This mobile number is already registered"), signUp.snackbarTexts())
        // Still one driver with that mobile.
        assertEquals(1, state.drivers.count { it.mobile == "73330002" })
    }

    /**
     * Clicking the link inside the terms checkbox text starts PrivacyPolicyActivity, whose web
     * view shows the terms page.
     */
    @Test
    fun theTermsLinkShowsTheServersTerms() {
        val signUp = Robolectric.buildActivity(SignUpActivityNew::class.java).setup().get()
        val link = signUp.findViewById<TextView>(R.id.checkboxTermsText).text as android.text.Spanned
        // getSpans(16, 17) returns the clickable span covering those characters of the label.
        // Calling its onClick stands in for a tap on the link.
        link.getSpans(16, 17, android.text.style.ClickableSpan::class.java)[0].onClick(signUp.findViewById(R.id.checkboxTermsText))
        val terms = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, shadowOf(signUp).nextStartedActivity).setup().get()
        assertTrue(terms.awaitWebPage().contains("Terms and conditions"))
    }
}
