/*
 * Handles the two buttons of a sign-up dialog. The positive button opens a fixed download address
 * in a viewing app, or shows a long toast if none can handle it. The negative button closes the
 * dialog and goes on with submitSignUp.
 */
package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.ui.feedback.DialogActions
import com.app.pickapp.driver.SignUpActivityNew

class SignUpDialogHandler(private val activity: SignUpActivityNew) : DialogActions {

    /**
     * The dialog is not dismissed on this path.
     */
    override fun onPositive(alertDialog: AlertDialog) {

                        val riderAppUrl = "http://links.example/download"

                        //Button click to visit the download url
                        val intent = Intent(Intent.ACTION_VIEW)

                        if (!riderAppUrl.startsWith("http://") && !riderAppUrl.startsWith("https://")){

                            intent.data = Uri.parse("http://$riderAppUrl")
                        }else{
                            intent.data = Uri.parse(riderAppUrl)
                        }

                        //check intent available
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            ContextCompat.startActivity(activity,intent,null)
                        }else{
                            Toast.makeText(activity,
                                "No Intent available to handle this action.",
                                Toast.LENGTH_LONG).show()
                        }

                    }

    override fun onNegative(alertDialog: AlertDialog) {

                        alertDialog.dismiss()

                        activity.submitSignUp()

                    }
}
