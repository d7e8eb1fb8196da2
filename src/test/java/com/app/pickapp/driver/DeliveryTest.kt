/*
 * Exercises the delivery detail screens a driver reaches by arriving on an accepted delivery: the
 * parcel screen with its pick-up photo, and the food-order screen with its item list and chat
 * action. arriveAtDelivery seeds a trip for the driver and lets MainActivity show its
 * TripDetailFragment. It then completes the arrival slide and returns the intent that follows,
 * which each test builds into the matching activity. Photos pass through camera and cropper
 * results handed back by the shadows, and are checked by the bytes that reach the backend's files
 * map.
 */
package com.app.pickapp.driver

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.trip.ui.TripDetailFragment
import com.app.pickapp.driver.utils.slideView.SlideView
import com.canhub.cropper.CropImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Parcel and food-order details, opened as the trip screen opens them when the driver arrives. */
@RunWith(RobolectricTestRunner::class)
class DeliveryTest : BackendTest() {

    /** Arrives at the pick-up of an accepted delivery of [type]; the intent the trip screen then starts. */
    private fun arriveAtDelivery(mobile: String, type: String, food: String = "[]"): Pair<Intent, backend.State.Trip> {
        val driver = signIn(state, mobile)
        shadowOf(appContext() as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        val trip = state.createTrip("Rosa Vaca", "76111111", -17.7834, -63.1821, "Plaza", -17.7650, -63.1970, "Equipetrol").apply {
            driverId = driver.id
            this.type = type
            dropoffPersonName = "Juan Perez"
            dropoffPersonNo = "76222222"
            // The food JSON is parsed into the trip's array; the default "[]" gives a trip with no
            // food items.
            this.food = com.google.gson.JsonParser.parseString(food).asJsonArray
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the screen of this very trip, since the container may first hold another
        // fragment.
        waitUntil { (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as? TripDetailFragment)?.tripId == trip.id }
        val screen = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as TripDetailFragment
        // Calling onSlideComplete directly replaces the drag gesture the SlideView would otherwise
        // need.
        screen.requireView().findViewById<SlideView>(R.id.btnSlideToOnDestination).let { it.changeListener.onSlideComplete(it) }
        return main.awaitNextActivity() to trip
    }

    @Test
    fun theParcelsDetailsShowAndAPickUpPhotoIsStoredOnTheTrip() {
        // Type 5 leads to DeliveryDetailsActivity, and type 8 in the next test leads to
        // DeliveryDetailsForFoodOrdersActivity.
        val (toDetails, trip) = arriveAtDelivery("79990001", "5")
        assertEquals(DeliveryDetailsActivity::class.java.name, toDetails.component!!.className)
        val details = Robolectric.buildActivity(DeliveryDetailsActivity::class.java, toDetails).setup().get()
        waitUntil { details.findViewById<TextView>(R.id.txtDropOffPerson).text == "Juan Perez" }

        details.findViewById<View>(R.id.imgPickUpPhoto).press()
        val toCamera = shadowOf(details).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.action)
        // The camera writes nothing under Robolectric, so the test writes two bytes to the cache
        // file named by pickUpImageUri before returning the camera result.
        val photo = File(details.cacheDir, "pickapp/" + details.pickUpImageUri.lastPathSegment).apply { writeBytes(byteArrayOf(5, 5)) }
        shadowOf(details).receiveResult(toCamera.intent, Activity.RESULT_OK, null)
        val toCropper = shadowOf(details).nextStartedActivityForResult
        // The cropper must be started on the same uri the camera wrote, carried in the cropper's
        // extra bundle.
        assertEquals(details.pickUpImageUri, toCropper.intent.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE")!!.getParcelable<Uri>("CROP_IMAGE_EXTRA_SOURCE"))
        // A successful crop result whose original and cropped uris both point at the photo file;
        // its other fields are empty or zero.
        val cropped = CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(photo), null, floatArrayOf(), Rect(), 0, Rect(), 1)
        shadowOf(details).receiveResult(toCropper.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))

        // The upload runs asynchronously; afterwards the trip holds one image with nType 1, whose
        // stored file has the same two bytes.
        waitUntil { trip.images.isNotEmpty() }
        assertEquals("1", trip.images[0].get("nType").asString)
        assertTrue(state.files[trip.images[0].get("vImagePath").asString.substringAfterLast('/')]!!.contentEquals(byteArrayOf(5, 5)))
    }

    @Test
    fun aFoodOrderListsItsItemsAndTheWhatsAppActionOpensTheChat() {
        val (toDetails, _) = arriveAtDelivery("79990002", "8",
            """[{"nFoodId":"1","nQty":"2","vTitle":"Salteña","vNote":"Extra sauce","vModifier":"","vModifierItemQty":"","vModifierItemAmount":""}]""")
        assertEquals(DeliveryDetailsForFoodOrdersActivity::class.java.name, toDetails.component!!.className)
        val details = Robolectric.buildActivity(DeliveryDetailsForFoodOrdersActivity::class.java, toDetails).setup().get()
        val items = details.findViewById<RecyclerView>(R.id.rvOrderItems)
        waitUntil { items.adapter?.itemCount == 1 }
        // RecyclerView binds no rows until it is measured and laid out, and without rows
        // findViewHolderForAdapterPosition returns null.
        items.measure(0, 0); items.layout(0, 0, 1000, 2000)
        assertEquals("Salteña", items.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtFoodName).text)

        // Registering an activity that answers https VIEW intents gives the app something to open
        // the chat link with.
        val app = ComponentName("com.whatsapp", "com.whatsapp.Main")
        shadowOf(appContext().packageManager).addActivityIfNotPresent(app)
        shadowOf(appContext().packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        // The call button first asks in a dialog, and its positive button opens a send link built
        // from the trip's drop-off number.
        details.findViewById<View>(R.id.btnCallToDropOffPerson).press()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).press()
        assertEquals("https://api.whatsapp.com/send?phone=76222222", shadowOf(details).nextStartedActivity.dataString)
    }
}
