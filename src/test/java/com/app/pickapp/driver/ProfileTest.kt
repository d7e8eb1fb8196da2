/*
 * Exercises the profile screen opened through FragmentNavigator: editing fields and the photo,
 * e-mail validation, saving the app language and uploading a document. openProfile signs in,
 * grants camera and storage permissions and places ProfileFragment in MainActivity's container. It
 * then waits until the form shows the driver's first name from the backend. Picked images bypass
 * the device cropper: cropResult pops the cropper intent the screen started and returns a
 * successful crop pointing at a test file. Each test then checks the backend's driver record, its
 * files or the saved preferences.
 */
package com.app.pickapp.driver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.trip.ui.DocumentUploadFragment
import app.trip.ui.ProfileFragment
import app.ui.feedback.FragmentNavigator
import com.canhub.cropper.CropImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import backend.State
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The profile form, the language it saves and the documents screen, from the side menu. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : BackendTest() {

    private fun openProfile(mobile: String): Pair<MainActivity, State.Driver> {
        val driver = signIn(state, mobile)
        shadowOf(appContext() as android.app.Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FragmentNavigator.replaceFragment(main, ProfileFragment(), R.id.fragment_container, true)
        // Waiting for the first name shows that the profile answer has been bound to the form
        // before any edits are made.
        waitUntil { main.findViewById<EditText>(R.id.edtProfileFName)?.text.toString() == "Ana" }
        return main to driver
    }

    /** The cropper's answer for [image], handed back as the device would. */
    private fun Activity.cropResult(image: File) {
        // Must come right after the press that started the cropper, since it pops the next intent
        // that was started for a result.
        val toCropper = shadowOf(this).nextStartedActivityForResult
        val cropped = CropImage.ActivityResult(Uri.fromFile(image), Uri.fromFile(image), null, floatArrayOf(), Rect(), 0, Rect(), 1)
        shadowOf(this).receiveResult(toCropper.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))
    }

    @Test
    fun editsAndThePhotoAreStoredAndTheDrawerFollows() {
        val (main, driver) = openProfile("71240001")
        main.findViewById<View>(R.id.btnChooseProfile).press()
        main.cropResult(File(appContext().cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(7, 7, 7)) })
        main.findViewById<EditText>(R.id.edtProfileFName).setText("Ana Maria")
        main.findViewById<EditText>(R.id.edtProfileEmail).setText("ana@example.com")
        main.findViewById<EditText>(R.id.edtProfileBankName).setText("Banco Union")
        // Spinner position 2 must be saved as manufacturer id "2".
        main.findViewById<Spinner>(R.id.spinnerCarManufacturer).setSelection(2)
        main.findViewById<View>(R.id.btnUpdateProfile).press()
        // The drawer header follows the saved first name with the last name appended, which shows
        // that the save answer updated the session.
        waitUntil { main.findViewById<TextView>(R.id.txtNavigationUserName).text == "Ana Maria Lopez" }
        assertEquals("Ana Maria", driver.firstName)
        assertEquals("ana@example.com", driver.email)
        assertEquals("Banco Union", driver.bankName)
        assertEquals("2", driver.carManufacturerId)
        // The photo's three bytes must be stored under the file name at the end of the driver's
        // imagePath.
        assertTrue(state.files[driver.imagePath.substringAfterLast('/')]!!.contentEquals(byteArrayOf(7, 7, 7)))
    }

    @Test
    fun anInvalidEmailIsNotSent() {
        val (main, driver) = openProfile("71240002")
        // "ana@" fails validation, so only a snackbar shows and the driver's e-mail stays empty.
        main.findViewById<EditText>(R.id.edtProfileEmail).setText("ana@")
        main.findViewById<View>(R.id.btnUpdateProfile).press()
        waitUntil { main.getString(R.string.enter_valid_email) in main.snackbarTexts() }
        assertEquals("", driver.email)
    }

    @Test
    fun theLanguageIsSavedAndTheAppRecreatesInIt() {
        val (main, driver) = openProfile("71240003")
        // Looks up Spanish by its code, so the test does not depend on the order of the list.
        val spanish = app.ui.feedback.AppInfo.languages.indexOfFirst { it.languageCode == "es" }
        main.findViewById<Spinner>(R.id.spinnerAppLanguage).setSelection(spanish)
        main.findViewById<View>(R.id.btnUpdateProfile).press()
        waitUntil { driver.language == "es" }
        // The language is kept both on the driver and in APK_LANGUAGE_CODE, and a newly built
        // MainActivity takes its locale from that preference and shows Spanish text.
        waitUntil { prefs().getString("APK_LANGUAGE_CODE", "") == "es" }
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("es", recreated.resources.configuration.locales[0].language)
        waitUntil { recreated.findViewById<android.widget.TextView>(R.id.txtActiveStatus)?.text == "Conectarse" }
    }

    @Test
    fun aPickedDocumentIsUploadedAndListedAsUploaded() {
        val (main, driver) = openProfile("71240004")
        main.findViewById<View>(R.id.txtBtnDocuments).press()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is DocumentUploadFragment }
        val rows = main.findViewById<LinearLayout>(R.id.uploadedDocumentContainer)
        main.findViewById<View>(R.id.btnUpload).press()
        // Uploading with nothing picked is refused, and the message names the first required
        // document.
        waitUntil { main.getString(R.string.documentRequired).format("Driving licence") in main.snackbarTexts() }

        // The first row's upload icon starts the pick-and-crop flow, and the crop result fills
        // that row.
        rows.getChildAt(0).findViewById<ImageView>(R.id.imgUpload).press()
        main.cropResult(File(appContext().cacheDir, "licence.jpg").apply { writeBytes(byteArrayOf(4, 2)) })
        main.findViewById<View>(R.id.btnUpload).press()
        // The bytes are stored under document id 1, the row then shows its remove icon, and the
        // session copy marks the document with isUpload "1".
        waitUntil { driver.documents["1"]?.contentEquals(byteArrayOf(4, 2)) == true }
        waitUntil { rows.getChildAt(0).findViewById<View>(R.id.imgRemoveFile).visibility == View.VISIBLE }
        assertEquals("1", getSessionUserDocuments().first { it.id == "1" }.isUpload)
    }

    /**
     * Reads the documents from the session stored in preferences, not from the screen.
     */
    private fun getSessionUserDocuments() = app.ui.feedback.AppPreferences.getUserSession(appContext()).documents
}
