/*
 * Robolectric tests of the screens a driver sees after a trip, run against a local test backend.
 * Each test signs a driver in, seeds a trip in the backend state and opens the screen with the
 * trip's id in the intent. It then checks both what the screen shows and what the backend stored.
 */
package com.app.pickapp.driver

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.willy.ratingbar.ScaleRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** After the trip: its summary and the rider's rating, and the chat with the rider. */
@RunWith(RobolectricTestRunner::class)
class AfterTripTest : BackendTest() {
    /**
     * Fare 20.0 and distance 2.5 are fixed so the summary's numbers are known; status is passed as
     * text, such as "2", "1" or "0" in the tests below.
     */
    private fun driversTrip(mobile: String, status: String): backend.State.Trip {
        val driver = signIn(state, mobile)
        return state.createTrip("Rosa Vaca", "76111111", -17.7834, -63.1821, "Plaza", -17.7650, -63.1970, "Equipetrol").apply {
            driverId = driver.id
            this.status = status
            distanceKm = 2.5
            fare = 20.0
        }
    }

    @Test
    fun theSummaryShowsTheFareAndTheRatingIsStored() {
        val trip = driversTrip("78880001", "2")
        val summary = Robolectric.buildActivity(TripDetailAfterTripCompletionActivity::class.java, Intent()
            .putExtra("KEY_ID", trip.id).putExtra("KEY_PARENT_ID", "").putExtra("KEY_LAST_ID", trip.id)).setup().get()
        // The rider's name appearing shows the details have loaded before the fare is read.
        waitUntil { summary.findViewById<TextView>(R.id.txtTripDetailRiderName).text == "Rosa Vaca" }
        // A containment check tolerates any formatting around the 20.
        assertTrue(summary.findViewById<TextView>(R.id.txtTripDetailTotalFare).text.contains("20"))

        // Submitting without a rating must be refused and must leave the trip's rating empty.
        summary.findViewById<TextView>(R.id.btnSubmitFeedbackForRide).press()
        waitUntil { summary.snackbarTexts().isNotEmpty() }
        assertEquals(listOf(summary.getString(R.string.pls_give_ratings)), summary.snackbarTexts())
        assertEquals("", trip.rating)

        summary.findViewById<ScaleRatingBar>(R.id.ratingBarRider).rating = 4f
        summary.findViewById<EditText>(R.id.edtRiderFeedback).setText("Kind rider")
        summary.findViewById<TextView>(R.id.btnSubmitFeedbackForRide).press()
        val next = summary.awaitNextActivity()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The 4-star rating reaches the backend as the text "4.0".
        assertEquals("4.0", trip.rating)
        assertEquals("Kind rider", trip.review)
    }

    @Test
    fun aTripTheRiderCancelledSaysSoOnItsSummary() {
        val trip = driversTrip("78880003", "0")
        // The rider app cancels the trip
        val admin = java.net.URL("http://127.0.0.1:${backend.Backend.PORT}/admin/cancelTrip").openConnection() as java.net.HttpURLConnection
        admin.requestMethod = "POST"
        admin.doOutput = true
        // The body is form-encoded, so + stands for a space in the reason.
        admin.outputStream.use { it.write("nTripId=${trip.id}&vCancelReason=Changed+plans".toByteArray()) }
        assertEquals(200, admin.responseCode)
        val summary = Robolectric.buildActivity(TripDetailAfterTripCompletionActivity::class.java, Intent()
            .putExtra("KEY_ID", trip.id).putExtra("KEY_PARENT_ID", "").putExtra("KEY_LAST_ID", trip.id)).setup().get()
        // Waits on the cancelled-by field itself, since that is what is checked.
        waitUntil { summary.findViewById<TextView>(R.id.txtTripDetailCancelledBy).text.isNotEmpty() }
        assertEquals(summary.getString(R.string.canceled_by_rider), summary.findViewById<TextView>(R.id.txtTripDetailCancelledBy).text)
        assertTrue(summary.findViewById<View>(R.id.cancelledTripView).isShown)
    }

    @Test
    fun chatSendsListsAndPollsTheRidersMessages() {
        val trip = driversTrip("78880002", "1")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("KEY_ID", "1")
            .putExtra("KEY_USER_IMAGE", "").putExtra("KEY_USER_NAME", "Rosa Vaca").putExtra("KEY_TRIP_ID", trip.id)).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.rvChatMessages)

        // An empty message must bring up a snackbar and store nothing on the trip.
        chat.findViewById<View>(R.id.btnSendMessage).press()
        waitUntil { chat.snackbarTexts().isNotEmpty() }
        assertTrue(trip.messages.isEmpty())

        chat.findViewById<EditText>(R.id.edtMessage).setText("On my way")
        chat.findViewById<View>(R.id.btnSendMessage).press()
        waitUntil { list.adapter!!.itemCount == 1 }
        // The driver's own messages are stored with nRecordBy "2"; the rider's message added below
        // uses "1".
        assertEquals("2", trip.messages[0].get("nRecordBy").asString)

        state.addMessage(trip, "1", "I am at the door")
        // That message exists only on the backend, so it can reach the list only by the screen
        // fetching again, given a longer wait.
        waitUntil(10) { list.adapter!!.itemCount == 2 }
        assertEquals("I am at the door", chat.messages[1].vMessage)
    }
}
