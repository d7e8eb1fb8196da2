/*
 * Gives activities that extend it a callback-based way to ask for runtime permissions. Each
 * request method answers at once when the permission is already held. Otherwise it parks its
 * callback in permissionCallback and asks the system under its own request code.
 * onRequestPermissionsResult and onActivityResult map that code back to a permission. A denial
 * opens a dialog, either a rationale that asks again or a route to the app's settings page whose
 * return is rechecked, while success runs the parked callback. Location is chained: foreground
 * location first, then, from Android Q, the separate background permission. In this class
 * callbacks are only ever invoked with true.
 */
package com.app.pickapp.driver

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Declared open so other activities can extend it; both result overrides handle only the request
 * codes listed below and hand any other code to super.
 */
open class PermissionActivity : AppCompatActivity() {

    /**
     * A single slot shared by every request: it holds the callback of whichever request is waiting
     * for a system or settings result, so a second request started before the first returns
     * overwrites it. Nothing in this class clears it after use.
     */
    var permissionCallback: ((Boolean) -> Unit?)? = null
    /**
     * Kept so a new rationale or settings dialog can first dismiss one that is still showing
     * instead of stacking two.
     */
    var rationaleDialog: AlertDialog? = null
    /**
     * Same role as rationaleDialog, for the explanation dialogs built by ensureBackgroundLocation.
     */
    var backgroundLocationDialog: AlertDialog? = null
    /**
     * The request codes 1201 to 1209 are all distinct, which is what lets the result overrides
     * tell the requests apart.
     */
    private val storageRequestCode = 1201
    private val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    private val cameraRequestCode = 1202
    private val cameraPermission = "android.permission.CAMERA"

    val locationRequestCode = 1203
    /**
     * Both entries are requested together, but ensureBackgroundLocation and onActivityResult test
     * only the first (fine location); hasPermission(Int) requires both.
     */
    val locationPermissions = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

    private val backgroundLocationRequestCode = 1209
    private val backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION"

    private val phoneRequestCode = 1204
    private val phonePermission = "android.permission.CALL_PHONE"

    private val calendarRequestCode = 1205
    private val calendarPermission = "android.permission.READ_CALENDAR"

    private val contactsRequestCode = 1206
    private val contactsPermission = "android.permission.READ_CONTACTS"

    private val recordAudioRequestCode = 1207
    private val recordAudioPermission = "android.permission.RECORD_AUDIO"

    private val smsRequestCode = 1208
    private val smsPermission = "android.permission.SEND_SMS"

    /**
     * Checks the first storage entry and requests both storage entries under storageRequestCode;
     * once granted, the parked callback is run from the else branch of onRequestPermissionsResult.
     */
    fun requestLocationPermission(isPermissionGranted: ((Boolean) -> Unit?)) {
        val hasGranted = hasPermission(storagePermissions[0])
        if (hasGranted) {
            isPermissionGranted.invoke(hasGranted)
        } else {
            permissionCallback = isPermissionGranted
            ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode)
        }
    }

    /**
     * Already granted calls back at once; otherwise the callback is parked and the system dialog's
     * answer arrives in onRequestPermissionsResult with cameraRequestCode.
     */
    fun requestCameraPermission(isPermissionGranted: ((Boolean) -> Unit?)) {
        val hasGranted = hasPermission(cameraPermission)
        if (hasGranted) {
            isPermissionGranted.invoke(hasGranted)
        } else {
            permissionCallback = isPermissionGranted
            ActivityCompat.requestPermissions(this, arrayOf(cameraPermission), cameraRequestCode)
        }
    }

    fun requestPhonePermission(isPermissionGranted: ((Boolean) -> Unit?)) {
        val hasGranted = hasPermission(phonePermission)
        if (hasGranted) {
            isPermissionGranted.invoke(hasGranted)
        } else {
            permissionCallback = isPermissionGranted
            ActivityCompat.requestPermissions(this, arrayOf(phonePermission), phoneRequestCode)
        }
    }

    /**
     * Background location is a separate permission only from Android Q (API 29); on older versions
     * foreground location already covers it, so the callback gets true without asking.
     */
    fun requestBackgroundLocationPermission(isPermissionGranted: ((Boolean) -> Unit?)) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val hasGranted = hasPermission(backgroundLocationPermission)
            if (hasGranted) {
                isPermissionGranted.invoke(hasGranted)
            } else {
                permissionCallback = isPermissionGranted
                ActivityCompat.requestPermissions(this, arrayOf(backgroundLocationPermission), backgroundLocationRequestCode)
            }
        } else {
            isPermissionGranted.invoke(true)
        }
    }

    /**
     * Leads the user through both location levels behind an in-app explanation dialog. With
     * foreground location held, Q and later test background location: if it is missing, the
     * dialog's button calls requestBackgroundLocationPermission; if it is present, or below Q, the
     * callback runs at once. Without foreground location the same dialog's button requests both
     * foreground entries under locationRequestCode, and onRequestPermissionsResult then chains on
     * to the background request.
     */
    fun ensureBackgroundLocation(isPermissionGranted: ((Boolean) -> Unit?)) {
        val hasGranted = hasPermission(locationPermissions[0])
        if (hasGranted) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val value = ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
                if (value != PackageManager.PERMISSION_GRANTED) {

                    // Dismiss a dialog that is still showing before the field is replaced;
                    // otherwise the old one stays on screen with no reference left to close it.
                    if (backgroundLocationDialog != null && backgroundLocationDialog!!.isShowing == true) {
                        backgroundLocationDialog?.dismiss()
                    }

                    val myView = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation, null)

                    backgroundLocationDialog = AlertDialog.Builder(this).create().apply { setView(myView) }
                    backgroundLocationDialog?.let {

                        myView.findViewById<TextView>(R.id.txtDialogTitle).text =
                                this.getString(R.string.allow_soy_dinki)

                        myView.findViewById<TextView>(R.id.txtDialogMessage).text =
                                this.getString(R.string.backgroundPermissionMessage)

                        myView.findViewById<TextView>(R.id.btnPositive).text =
                                this.getString(R.string.continueToPermission)

                        // Not cancelable and with the negative button hidden, the positive button
                        // is the only way out, so the flow always goes on to a permission request.
                        it.setCancelable(false)
                        it.show()
                        // A transparent window background lets the inflated layout's own shape
                        // show instead of the default dialog frame.
                        it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        myView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                        myView.findViewById<TextView>(R.id.btnPositive)?.setOnClickListener {
                            backgroundLocationDialog?.dismiss()
                            requestBackgroundLocationPermission(isPermissionGranted)
                        }
                    }
                } else {
                    isPermissionGranted.invoke(hasGranted)
                }
            } else {
                isPermissionGranted.invoke(hasGranted)
            }
        } else {

            if (backgroundLocationDialog != null && backgroundLocationDialog!!.isShowing == true) {
                backgroundLocationDialog?.dismiss()
            }

            val myView = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation, null)

            backgroundLocationDialog = AlertDialog.Builder(this).create().apply { setView(myView) }
            backgroundLocationDialog?.let {

                myView.findViewById<TextView>(R.id.txtDialogTitle).text =
                        this.getString(R.string.allow_soy_dinki)
                myView.findViewById<TextView>(R.id.txtDialogMessage).text =
                        this.getString(R.string.backgroundPermissionMessage)

                myView.findViewById<TextView>(R.id.btnPositive).text =
                        this.getString(R.string.continueToPermission)

                it.setCancelable(false)
                it.show()
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                myView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                myView.findViewById<TextView>(R.id.btnPositive)?.setOnClickListener {
                    backgroundLocationDialog?.dismiss()
                    // The callback is parked only now, when the system request is really made, so
                    // that the granted result can hand it on to
                    // requestBackgroundLocationPermission.
                    permissionCallback = isPermissionGranted
                    ActivityCompat.requestPermissions(this, locationPermissions, locationRequestCode)
                }
            }
        }

    }

    /**
     * Returns a title and a purpose phrase for a request code; unknown codes keep the defaults.
     * Only the fallback message in showPermissionDialog reads them, for example smsRequestCode
     * gives "SMS Permission required for send SMS!".
     */
    private fun getPermissionTexts(requestCode: Int): Array<String> {
        var texts = arrayOf("Permission", "access data")
        when (requestCode) {
            storageRequestCode -> {
                texts[0] = "Storage Permission"
                texts[1] = "access Gallery and other media files"
            }
            cameraRequestCode -> {
                texts[0] = "Camera Permission"
                texts[1] = "capture Photos and Videos"
            }
            locationRequestCode -> {
                texts[0] = "Location Permission"
                texts[1] = "access your current location"
            }
            backgroundLocationRequestCode -> {
                texts[0] = "Location Permission"
                texts[1] = "access your current location in Background"
            }
            phoneRequestCode -> {
                texts[0] = "Phone Permission"
                texts[1] = "make a Phone call"
            }
            calendarRequestCode -> {
                texts[0] = "Calender Permission"
                texts[1] = "read calender data"
            }
            contactsRequestCode -> {
                texts[0] = "Contact Permission"
                texts[1] = "Read contacts"
            }
            recordAudioRequestCode -> {
                texts[0] = "Microphone Permission"
                texts[1] = "record audio"
            }
            smsRequestCode -> {
                texts[0] = "SMS Permission"
                texts[1] = "send SMS"
            }
        }
        return texts
    }

    /** Whether what a request code asks for is granted: 340, the location request of startLocationUpdates. */
    fun hasPermission(requestCode: Int): Boolean = when (requestCode) {
        340, locationRequestCode -> locationPermissions.all { hasPermission(it) }
        else -> false
    }

    /**
     * String overload: true only when the system reports PERMISSION_GRANTED for this one
     * permission.
     */
    private fun hasPermission(mPermission: String): Boolean {
        return ContextCompat.checkSelfPermission(this,mPermission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shown after a denial. When the system says a rationale should be shown (Android M and later,
     * denied but still askable), the button asks again with the same code, so the answer returns
     * to onRequestPermissionsResult. Otherwise the button opens this app's settings page, and the
     * return lands in onActivityResult under the same code.
     */
    private fun showPermissionDialog(permission: String, requestCode: Int) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                shouldShowRequestPermissionRationale(permission)) {

            if (rationaleDialog != null && rationaleDialog!!.isShowing == true) {
                rationaleDialog?.dismiss()
            }


            val texts = getPermissionTexts(requestCode)

            // Storage, camera, phone and both location codes use string resources; calendar,
            // contacts, microphone and SMS codes build the message from getPermissionTexts.
            val errorMessage: String = when (requestCode) {
                storageRequestCode -> getString(R.string.storagePermission)
                cameraRequestCode -> getString(R.string.cameraPermission)
                phoneRequestCode -> getString(R.string.phonePermission)
                locationRequestCode -> getString(R.string.locationPermission)
                backgroundLocationRequestCode -> getString(R.string.locationPermission)
                else -> "${texts[0]} required for ${texts[1]}!"
            }

            // Location codes get the custom confirmation layout instead of the themed message
            // dialog.
            if (requestCode == locationRequestCode || requestCode == backgroundLocationRequestCode) {

                val myView = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation, null)

                rationaleDialog = AlertDialog.Builder(this).create().apply { setView(myView) }
                rationaleDialog?.let {

                    myView.findViewById<TextView>(R.id.txtDialogTitle).text =
                        this.getString(R.string.allow_soy_dinki)

                    myView.findViewById<TextView>(R.id.txtDialogMessage).text =
                        this.getString(R.string.backgroundPermissionMessage)


                    myView.findViewById<TextView>(R.id.btnPositive).text =
                        this.getString(R.string.ok)



                    it.setCancelable(false)
                    it.show()
                    it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    myView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                    myView.findViewById<TextView>(R.id.btnPositive)?.setOnClickListener {
                        rationaleDialog?.dismiss()
                        // Asks again for only the one denied permission that was passed in, even
                        // when the original request covered two entries.
                        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
                    }

                }
            } else {
                // Only an OK button and not cancelable, so the user can leave this dialog only by
                // facing the system prompt again.
                rationaleDialog = AlertDialog.Builder(this, R.style.DialogTheme)
                    .setMessage(errorMessage)
                    .setPositiveButton(
                        getString(R.string.ok)
                    ) { _, _ ->
                        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
                    }.setCancelable(false)
                    .create()

                rationaleDialog?.show()

            }
        } else {
            // Reached below Android M, or when no rationale should be shown because the system
            // will no longer prompt; from here only the settings page can grant the permission.
            if (rationaleDialog != null && rationaleDialog!!.isShowing == true) {
                rationaleDialog?.dismiss()
            }

            val texts = getPermissionTexts(requestCode)

            val errorMessage: String = when (requestCode) {
                storageRequestCode -> getString(R.string.storagePermission)
                cameraRequestCode -> getString(R.string.cameraPermission)
                phoneRequestCode -> getString(R.string.phonePermission)
                locationRequestCode -> getString(R.string.locationPermission)
                backgroundLocationRequestCode -> getString(R.string.locationPermission)
                else -> "${texts[0]} required for ${texts[1]}!"
            }



            if (requestCode == locationRequestCode || requestCode == backgroundLocationRequestCode) {

                val myView =
                    LayoutInflater.from(this).inflate(R.layout.dialog_confirmation, null)

                rationaleDialog =
                    AlertDialog.Builder(this).create().apply { setView(myView) }
                rationaleDialog?.let {

                    myView.findViewById<TextView>(R.id.txtDialogTitle).text =
                        this.getString(R.string.allow_soy_dinki)

                    myView.findViewById<TextView>(R.id.txtDialogMessage).text =
                        this.getString(R.string.backgroundPermissionMessage)

                    myView.findViewById<TextView>(R.id.btnPositive).text =
                        this.getString(R.string.goToSettings)

                    it.setCancelable(false)
                    it.show()
                    it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    myView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                    myView.findViewById<TextView>(R.id.btnPositive)?.setOnClickListener {
                        rationaleDialog?.dismiss()
                        // The result is checked again in onActivityResult with the same request code
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                        startActivityForResult(intent, requestCode)
                    }

                }
            } else {

                // Unlike the location layout, this dialog also has a cancel button, which only
                // closes it; the parked callback is not called from this path.
                rationaleDialog = AlertDialog.Builder(this, R.style.DialogTheme)
                    .setMessage(errorMessage)
                    .setPositiveButton(
                        getString(R.string.goToSettings)
                    ) { _, _ ->
                        // The result is checked again in onActivityResult with the same request code
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                        startActivityForResult(intent, requestCode)
                    }.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                    .setCancelable(false)
                    .create()

                rationaleDialog?.show()
            }
        }
    }

    /**
     * Rechecks after the return from the settings page: the request code picks the permission to
     * test, and the result code is ignored. If it is still missing, the dialog is shown again;
     * granted location goes on into ensureBackgroundLocation, and any other granted code calls the
     * parked callback with true. Codes that map to no permission, including background location
     * below Q, go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val permission: String? = when (requestCode) {
            storageRequestCode -> storagePermissions[0]
            cameraRequestCode -> cameraPermission
            // Only fine location is tested here, so fine location alone counts as success for this
            // code.
            locationRequestCode -> locationPermissions[0]
            phoneRequestCode -> phonePermission
            calendarRequestCode -> calendarPermission
            contactsRequestCode -> contactsPermission
            recordAudioRequestCode -> recordAudioPermission
            smsRequestCode -> smsPermission
            backgroundLocationRequestCode -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) backgroundLocationPermission else {
                    null
                }
            }
            else ->
                null
        }

        if (permission != null) {
            if (!hasPermission(permission)) {
                showPermissionDialog(permission, requestCode)
            } else {
                when (requestCode) {

                    locationRequestCode -> {
                        if (permissionCallback != null) {
                            // Goes on to the background step with the same parked callback instead
                            // of finishing the flow here.
                            ensureBackgroundLocation(permissionCallback!!)
                        } else if (permissionCallback != null) {
                            permissionCallback?.invoke(true)
                        }
                    }
                    else -> {
                        if (permissionCallback != null) {
                            permissionCallback?.invoke(true)
                        }
                    }
                }

            }

        } else {
            // Lets the base class handle results that belong to activities started for other
            // reasons.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Collects every entry whose result is not PERMISSION_GRANTED. Any denial shows a dialog for
     * the first denied permission. When all are granted, location moves on to the background
     * request and other codes call the parked callback with true. An empty grantResults adds
     * nothing to the list and so takes the success path.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            storageRequestCode, cameraRequestCode, locationRequestCode, phoneRequestCode, calendarRequestCode, contactsRequestCode, recordAudioRequestCode, smsRequestCode, backgroundLocationRequestCode -> {
                val permissionsNotGranted: ArrayList<String> = arrayListOf()
                grantResults.forEach {
                    if (it != PackageManager.PERMISSION_GRANTED) {
                        permissionsNotGranted.add(permissions[grantResults.indexOf(it)])
                    }
                }

                if (permissionsNotGranted.isNotEmpty()) {
                    if (permissionsNotGranted.size == 1) {
                        val permission: String = permissionsNotGranted[0]
                        showPermissionDialog(permission, requestCode)
                    } else {
                        val permission: String = permissionsNotGranted[0]
                        showPermissionDialog(permission, requestCode)
                    }
                } else {
                    when (requestCode) {

                        locationRequestCode -> {
                            if (permissionCallback != null) {
                                // On Q and later this asks the system for background location
                                // under its own code, which returns here through the else branch;
                                // below Q it calls back true at once.
                                requestBackgroundLocationPermission(permissionCallback!!)
                            } else {
                                // With no parked callback there is nothing to continue, so the
                                // base class gets the result.
                                super.onRequestPermissionsResult(
                                    requestCode,
                                    permissions,
                                    grantResults
                                )
                            }
                        }
                        else -> {
                            if (permissionCallback != null) {
                                permissionCallback?.invoke(true)
                            }
                        }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

}
