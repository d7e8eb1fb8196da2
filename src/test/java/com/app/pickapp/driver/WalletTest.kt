/*
 * Robolectric tests for wallet top-ups, checked against the driver record in the backend's
 * `state`. openHub signs a driver in with a given wallet string and grants camera, location and
 * storage permissions. It then launches MainActivity, opens the drawer and presses add balance,
 * building AddBalanceActivity from the recorded intent. The helpers move on from there: `open`
 * presses a hub entry and builds the activity it starts, awaitScreen waits for a fragment type in
 * a container, and pickVoucher hands a cropped image back as an activity result. Assertions read
 * snackbars and toasts on screen and the driver's topUps, cards and wallet in the backend.
 */
package com.app.pickapp.driver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.trip.ui.AddCardFragment
import app.trip.ui.BalanceAddedFragment
import app.trip.ui.PaymentCardFragment
import app.trip.ui.PaymentDoneFragment
import app.trip.ui.PayWithQrFragment
import app.ui.feedback.AppInfo
import com.canhub.cropper.CropImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Wallet top-ups from the drawer's add-balance button: QR, vouchers and cards. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : BackendTest() {

    /** The top-up hub as the drawer's button opens it, for a driver holding [wallet]. */
    private fun openHub(mobile: String, wallet: String = "0"): Pair<AddBalanceActivity, backend.State.Driver> {
        // The wallet is held as a string such as "12.50", and the hub shows it as text.
        val driver = signIn(state, mobile).apply { this.wallet = wallet }
        // Granting these permissions up front keeps permission prompts out of the flows below.
        shadowOf(appContext() as android.app.Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { AppInfo.deviceFingerprint.isNotEmpty() }
        main.openDrawer()
        main.findViewById<View>(R.id.btnAddBalance).press()
        // Robolectric only records the started intent, so the hub is built from it by hand.
        val hub = Robolectric.buildActivity(AddBalanceActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The Tigo number is filled from a load, so a non-empty value means the hub has finished
        // loading.
        waitUntil { hub.tigoMoneyMobileNumber.isNotEmpty() }
        return hub to driver
    }

    /** The screen [menu] of the hub starts. */
    private fun <A : Activity> AddBalanceActivity.open(menu: Int, type: Class<A>): A {
        // The caller must pass the class that this menu entry really starts. Robolectric builds
        // whatever class it is given, using the recorded intent.
        findViewById<View>(menu).press()
        return Robolectric.buildActivity(type, shadowOf(this).nextStartedActivity).setup().get()
    }

    private inline fun <reified F : Fragment> Activity.awaitScreen(container: Int): F {
        // The cast to FragmentActivity throws for a plain Activity. The reified F is what lets `is
        // F` test the fragment's type.
        waitUntil { (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(container) is F }
        return (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(container) as F
    }

    /** Picks a voucher image through the cropper, handed back as the device would. */
    private fun Activity.pickVoucher(bytes: ByteArray) {
        findViewById<View>(R.id.imgUpload).press()
        // The upload press starts the cropper for a result. Only the recorded intent is kept, so
        // its request code can be matched below.
        val toCropper = shadowOf(this).nextStartedActivityForResult
        val image = File(cacheDir, "voucher.jpg").apply { writeBytes(bytes) }
        // The original uri and the cropped uri both point at the same cache file, and no error is
        // set. The bytes' content is never checked here.
        val cropped = CropImage.ActivityResult(Uri.fromFile(image), Uri.fromFile(image), null, floatArrayOf(), Rect(), 0, Rect(), 1)
        // RESULT_OK together with the CROP_IMAGE_EXTRA_RESULT extra is what the screen reads as a
        // successful crop.
        shadowOf(this).receiveResult(toCropper.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))
    }

    /**
     * Appends one character at a time so that text watchers run on every keystroke. setText would
     * run them only once, so the card number's spacing and the expiry's slash would not be
     * exercised.
     */
    private fun EditText.type(text: String) = text.forEach { this.text.append(it) }

    @Test
    fun theHubShowsTheWalletAndATigoVoucherNeedsItsImageAndAmount() {
        val (hub, driver) = openHub("72220001", "12.50")
        assertTrue(hub.findViewById<TextView>(R.id.tvOverViewAmount).text.contains("12.50"))
        val tigo = hub.open(R.id.menuPayWithTigo, PayWithPaypalTigoQrActivity::class.java)
        // The Tigo account number, 70000000, comes from the backend.
        waitUntil { tigo.findViewById<TextView>(R.id.txtTigoAccNumber)?.text == "70000000" }
        tigo.findViewById<View>(R.id.btnContinue).press()
        tigo.awaitScreen<app.trip.ui.PaymentTypeFragment>(R.id.fragmentContainer)
        // This second continue is on the payment-type screen. With no voucher picked yet, it only
        // shows upload_the_voucher.
        tigo.findViewById<View>(R.id.btnContinue).press()
        waitUntil { tigo.getString(R.string.upload_the_voucher) in tigo.snackbarTexts() }

        tigo.pickVoucher(byteArrayOf(3, 3))
        tigo.findViewById<EditText>(R.id.edtAmountToRecharge).setText(".") // a decimal point alone is no amount
        tigo.findViewById<View>(R.id.btnContinue).press()
        waitUntil { tigo.getString(R.string.enter_amount) in tigo.snackbarTexts() }
        tigo.findViewById<EditText>(R.id.edtAmountToRecharge).setText("40")
        tigo.findViewById<View>(R.id.btnContinue).press()
        tigo.awaitScreen<PaymentDoneFragment>(R.id.fragmentContainer)
        // single() also proves that the refused attempts above sent nothing.
        val request = driver.topUps.single()
        // As recorded here, a Tigo voucher is payment type "3" and the amount is sent just as
        // typed.
        assertEquals("3", request.get("nPaymentType").asString)
        assertEquals("40", request.get("dAmount").asString)
    }

    @Test
    fun aQrForTheAmountIsShownSavedAndPaidWithItsVoucher() {
        val (hub, driver) = openHub("72220003")
        val qrScreen = hub.open(R.id.menuPayWithQR, PayWithPaypalTigoQrActivity::class.java)
        val qr = qrScreen.awaitScreen<PayWithQrFragment>(R.id.fragmentContainer)
        qrScreen.findViewById<View>(R.id.btnGenerateQR).press()
        waitUntil { qrScreen.getString(R.string.enterValidAmount) in qrScreen.snackbarTexts() }
        // An empty amount is refused locally, before any QR request reaches the backend.
        assertTrue(driver.topUps.isEmpty())

        qrScreen.findViewById<EditText>(R.id.edtAmountToRecharge).setText("25")
        qrScreen.findViewById<View>(R.id.btnGenerateQR).press()
        waitUntil { qr.qrBitmap != null }
        assertEquals("25", qr.qrData!!.amount)
        // Creating the QR already records a top-up, whose code ends with the amount to two
        // decimals.
        assertTrue(driver.topUps.single().get("vCode").asString.endsWith(":25.00"))

        // The download only writes while external storage reports itself mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        qrScreen.findViewById<View>(R.id.btnDownloadQr).press()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Exactly one file must match, named with the balance_qr_25_ prefix and the .png suffix.
        assertNotNull(downloads.listFiles()?.singleOrNull { it.name.startsWith("balance_qr_25_") && it.name.endsWith(".png") })

        qrScreen.findViewById<View>(R.id.btnContinue).press()
        qrScreen.awaitScreen<app.trip.ui.PaymentTypeFragment>(R.id.fragmentContainer)
        qrScreen.pickVoucher(byteArrayOf(1))
        qrScreen.findViewById<View>(R.id.btnContinue).press()
        qrScreen.awaitScreen<PaymentDoneFragment>(R.id.fragmentContainer)
        // last() is needed because the QR creation added an earlier entry. The voucher request is
        // tied to the QR through nQrId.
        assertEquals(qr.qrData!!.id, driver.topUps.last().get("nQrId").asString)
    }

    @Test
    fun aCardIsDeclinedByDefaultThenSavedAndChargedWhenTheGatewayAccepts() {
        val (hub, driver) = openHub("72220004")
        val cards = hub.open(R.id.menuPayWithCard, PayWithCardActivity::class.java)
        // The container id is spelled as it is in the layout.
        cards.awaitScreen<PaymentCardFragment>(R.id.CantenarForPaywithCard)
        waitUntil { cards.findViewById<View>(R.id.imgNoDataFound).visibility == View.GONE }
        cards.findViewById<View>(R.id.tvaddCard).press()
        cards.awaitScreen<AddCardFragment>(R.id.CantenarForPaywithCard)
        val number = cards.findViewById<EditText>(R.id.edtcardNo)
        val expiry = cards.findViewById<EditText>(R.id.edtExpiryDate)
        number.type("4111111111111111")
        expiry.type("122030")
        // Typing 122030 into the expiry field comes out as 12/2030.
        assertEquals("12/2030", expiry.text.toString())
        // The number field inserts spaces, which are removed before comparing.
        assertEquals("4111111111111111", number.text.toString().replace(" ", ""))
        cards.findViewById<EditText>(R.id.edtCvv).setText("123")
        cards.findViewById<View>(R.id.tvaddCard).press()
        // The backend's card gateway declines until cardGatewayAccepts is set, and nothing is
        // saved.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The card was declined" }
        assertTrue(driver.cards.isEmpty())

        state.cardGatewayAccepts = true
        // The same filled form is sent again, this time with the gateway accepting.
        cards.findViewById<View>(R.id.tvaddCard).press()
        val list = cards.awaitScreen<PaymentCardFragment>(R.id.CantenarForPaywithCard)
        waitUntil { list.cardList.size == 1 }
        // Only the last four digits of the card number are stored.
        assertEquals("1111", driver.cards.single().get("vCardNumber").asString)
        // The first saved card becomes the default.
        assertEquals("1", list.cardList.single().isDefault)

        // On the card list, the amount field shares the id edtcardNo with the add form's number
        // field.
        cards.findViewById<EditText>(R.id.edtcardNo).setText("30")
        cards.findViewById<View>(R.id.tvPaymentOptionOk).press()
        cards.awaitScreen<BalanceAddedFragment>(R.id.CantenarForPaywithCard)
        // Charging 30 on a wallet of "0" gives "30.00".
        assertEquals("30.00", driver.wallet)
    }

    @Test
    fun theCardFormRefusesBadNumbersPastExpiryAndNoCvv() {
        val (hub, driver) = openHub("72220005")
        hub.findViewById<View>(R.id.menuPayWithCard).press()
        // The controller is kept so that the activity can be recreated below.
        val opened = Robolectric.buildActivity(PayWithCardActivity::class.java, shadowOf(hub).nextStartedActivity).setup()
        opened.get().awaitScreen<PaymentCardFragment>(R.id.CantenarForPaywithCard)
        opened.get().findViewById<View>(R.id.tvaddCard).press()
        opened.get().awaitScreen<AddCardFragment>(R.id.CantenarForPaywithCard)
        // Turning the device keeps the card form open
        val cards = opened.recreate().get()
        // Idling the main looper lets the restored fragment transactions run before the container
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(cards.supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) is AddCardFragment)
        fun submit(number: String, expiry: String, cvv: String): String {
            cards.findViewById<EditText>(R.id.edtcardNo).setText(number)
            cards.findViewById<EditText>(R.id.edtExpiryDate).setText(expiry)
            cards.findViewById<EditText>(R.id.edtCvv).setText(cvv)
            cards.findViewById<View>(R.id.tvaddCard).press()
            var text = ""
            // Returns the latest snackbar text as soon as one exists.
            waitUntil { cards.snackbarTexts().lastOrNull()?.also { text = it } != null }
            return text
        }
        // This number differs from the accepted one only in its last digit.
        assertEquals(cards.getString(R.string.Invalid_card_number), submit("4111111111111112", "12/2030", "123"))
        // An expiry of 12/2020 is in the past and is reported with empty_card_year.
        assertEquals(cards.getString(R.string.empty_card_year), submit("4111111111111111", "12/2020", "123"))
        assertEquals(cards.getString(R.string.empty_cvv), submit("4111111111111111", "12/2030", ""))
        assertTrue(driver.cards.isEmpty())
    }

    @Test
    fun aSavedCardIsRemovedAndPayingWithoutOneIsRefused() {
        val (hub, driver) = openHub("72220006")
        // The card is written straight into the backend with gateway type "001" and marked as
        // default.
        driver.cards.add(com.google.gson.JsonParser.parseString("""{"id":"9001","vCardNumber":"4242","vCardType":"001",
            "nExpiredMonths":"12","nExpiredYear":"2030","vCardToken":"t","isDefault":"1"}""").asJsonObject)
        val cards = hub.open(R.id.menuPayWithCard, PayWithCardActivity::class.java)
        val list = cards.awaitScreen<PaymentCardFragment>(R.id.CantenarForPaywithCard)
        waitUntil { list.cardList.size == 1 }
        val rows = cards.findViewById<RecyclerView>(R.id.rvCardSelection)
        // measure(0, 0) is an UNSPECIFIED spec in both directions. Together with the layout, it
        // makes the row view holders exist.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        // The gateway's code 001 comes back as the Visa brand, so the row shows its logo
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgCard).visibility)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgremoveCard).press()
        // Removal happens only after the dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).press()
        // The removal must reach the backend, the fragment's list and the adapter alike.
        waitUntil { driver.cards.isEmpty() && list.cardList.isEmpty() && rows.adapter!!.itemCount == 0 }

        cards.findViewById<EditText>(R.id.edtcardNo).setText("30")
        cards.findViewById<View>(R.id.tvPaymentOptionOk).press()
        // With no saved card, paying is refused with msg_add_card.
        waitUntil { cards.getString(R.string.msg_add_card) in cards.snackbarTexts() }
    }
}
