/*
 * Reacts to ApiResponse updates for the document-type request on the sign-up screen. It shows a
 * wait dialog while loading, the parsed document list on success, and an error message on failure
 * or no connection. Every outcome except loading first dismisses the dialog.
 */
package app.driver.callbacks

import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SignUpActivityNew
import com.google.gson.Gson

class DocumentListObserver<T>(private val activity: SignUpActivityNew) : Observer<Any?> {
    
    override fun onChanged(t: Any?) {
        // A null value, or one whose status is null, falls to the empty else branch, and a value
        // that is not an ApiResponse throws ClassCastException.
        val result = t as ApiResponse?
        val errorType = SnackbarHelper.MessageType.ERROR

        when (result?.status) {
            ResponseStatus.SUCCESS -> {
                activity.dismissAlertDialog()
                // The list is cleared before adding, so each success replaces its contents with
                // the response instead of appending to them.
                activity.documents.clear()
                activity.documents.addAll(
                    Gson().fromJson(result!!.data, DocumentTypeListToken().type)
                )
            }
            ResponseStatus.ERROR -> {
                activity.dismissAlertDialog()
                // ERROR shows the server's own message; NO_INTERNET the fixed no-internet text.
                activity.showTypedMessage(activity.findViewById<RelativeLayout>(R.id.txtBtnUploadDocuments), result!!.message, errorType)
            }
            ResponseStatus.LOADING -> activity.showMessageDialog(activity.getString(R.string.pls_wait), false)
            ResponseStatus.NO_INTERNET -> {
                activity.dismissAlertDialog()
                activity.showTypedMessage(activity.findViewById<RelativeLayout>(R.id.txtBtnUploadDocuments), activity.getString(R.string.no_internet), errorType)
            }
            else -> {}
        }
    }
}
