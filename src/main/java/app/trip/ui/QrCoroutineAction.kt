/*
 * All of the work happens in init, so constructing the object performs the action. The raw
 * response data is saved, parsed into the fragment's qrData, and the Base64 qrImage is decoded
 * into qrBitmap and set on imgQR.
 */
package app.trip.ui

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import app.network.api.ApiResponse
import app.ui.feedback.BalanceQrTypeToken
import app.ui.feedback.PreferenceHolder
import com.app.pickapp.driver.R
import com.google.gson.Gson

/**
 * Shows the QR the server generated: keeps it under "KEY_QR_CODE", where the screen looks for a
 * stored code when it opens again, and draws its Base64 image.
 */
class QrCoroutineAction(fragment: PayWithQrFragment, result: ApiResponse) {
    init {
        PreferenceHolder.preferences?.edit()?.putString("KEY_QR_CODE", result.data.toString())?.apply()
        fragment.qrData = Gson().fromJson(result.data, BalanceQrTypeToken().type)
        // The flag 0 is Base64.DEFAULT.
        val decoded = Base64.decode(fragment.qrData?.qrImage ?: "", 0)
        fragment.qrBitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
        // When the fragment has no view, nothing is drawn, but qrBitmap is still stored on the
        // fragment.
        fragment.view?.findViewById<ImageView>(R.id.imgQR)?.setImageBitmap(fragment.qrBitmap)
    }
}
