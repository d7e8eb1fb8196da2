/*
 * Declares the driver app's HTTP API as a Retrofit interface and nests a helper object used around
 * it. Each interface method maps to one server path under Driver/ and sends form fields, multipart
 * parts or a full URL. It returns a Call that sends nothing until the caller executes or enqueues
 * it. The helper object serializes a SOAP request tree to XML text, keeping namespace state in two
 * object-level fields that buildXml resets and fills before it walks the tree, so appendElement,
 * appendTagName and prefixFor rely on buildXml having run first. Other helpers open HTTPS
 * connections limited to certificates in the assets, decode encoded polylines, map gateway codes
 * to GatewayError, hash files, read image headers through Glide parsers and produce shareable file
 * URIs.
 */
package com.app.pickapp.driver.network

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonElement
import okhttp3.MultipartBody
import app.ui.feedback.AppInfo
import app.network.api.ServerResponse
import app.context.holder.ContextHolder
import shared.payment.sdk.core.model.GatewayError
import app.payment.soap.SoapRequest
import shared.payment.sdk.xml.node.XmlDocumentNode
import shared.payment.sdk.xml.node.XmlNode
import shared.payment.sdk.xml.node.XmlParentNode
import shared.payment.sdk.xml.node.XmlTextNode
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface WebServices {

    @POST("Driver/login")
    @FormUrlEncoded
    fun login(@Field("nMobileNo") nMobileNo: String,
              @Field("vPassword") vPassword: String,
              @Field("vCountryCode") vCountryCode: String,
              @Field("vPushToken") vPushToken: String,
              @Field("nLoginDeviceType") nLoginDeviceType: String) : Call<ServerResponse>

    /**
     * Unlike login, sends the country ISO code and no password.
     */
    @POST("Driver/loginwithMobile")
    @FormUrlEncoded
    fun loginViaMobile(@Field("vCountryISOCode") vCountryISOCode: String,
                       @Field("vCountryCode") vCountryCode: String,
                       @Field("nMobileNo") nMobileNo: String,
                       @Field("vPushToken") vPushToken: String,
                       @Field("nLoginDeviceType") nLoginDeviceType: String) : Call<ServerResponse>

    /**
     * The parts go out in list order as the multipart body. Each Part carries its own name, so the
     * caller builds text fields and files the same way.
     */
    @POST("Driver/signUp")
    @Multipart
    fun signUp(@Part parts: ArrayList<MultipartBody.Part>) : Call<ServerResponse>

    @POST("Driver/updateProfile")
    @Multipart
    fun editUserProfile(@Part parts: ArrayList<MultipartBody.Part>) : Call<ServerResponse>

    @GET("Driver/getProfileDetails")
    fun getUserProfile() : Call<ServerResponse>

    @GET("Driver/logout")
    fun logout() : Call<ServerResponse>

    @GET("Driver/getManufactureList")
    fun getCarManufacturers() : Call<ServerResponse>

    @GET("Driver/resentOTP")
    fun resendOTP() : Call<ServerResponse>

    @GET("Driver/getCarModelList")
    fun getCarModelByManufacturer() : Call<ServerResponse>

    /**
     * The Kotlin parameter code is sent under the field name nOTP.
     */
    @POST("Driver/verifyOTP")
    @FormUrlEncoded
    fun verifyOTP(@Field("nOTP") code: String) : Call<ServerResponse>

    @GET("Driver/getTransactionToken")
    fun getTransactionKey() : Call<ServerResponse>

    /**
     * The amount is passed as a string, so its number format is whatever the caller produced.
     */
    @POST("Driver/createQRCode")
    @FormUrlEncoded
    fun generateQrCodeForAddBalance(@Field("dAmount") dAmount: String) : Call<ServerResponse>

    @POST("Driver/addBalance")
    @Multipart
    fun addBalance(@Part parts: ArrayList<MultipartBody.Part>) : Call<ServerResponse>

    @POST("Driver/onDestination")
    @FormUrlEncoded
    fun driverOnDestination(@Field("nTripId") nTripId: String) : Call<ServerResponse>

    @POST("Driver/getDocumentList_New")
    @FormUrlEncoded
    fun getDocumentListAreaVise(@Field("nAreaId") nAreaId: String) : Call<ServerResponse>

    @GET("Driver/getDocumentList")
    fun getDriverDocumentList(): Call<ServerResponse>

    /**
     * Card fields are all strings and are form-encoded as given; expiry month and year are
     * separate fields.
     */
    @POST("Driver/addCard")
    @FormUrlEncoded
    fun addCard(@Field("vCardNumber") vCardNumber: String,
                @Field("vCardType") vCardType: String,
                @Field("nExpiredMonths") nExpiredMonths: String,
                @Field("nExpiredYear") nExpiredYear: String,
                @Field("vBluePrint") vBluePrint: String,
                @Field("vDeviceFingerPrint") vDeviceFingerPrint: String) : Call<ServerResponse>

    @GET("Driver/getPaymentMethodData")
    fun getPaymentMethod(): Call<ServerResponse>

    @GET("Driver/getCardList")
    fun getCardList(): Call<ServerResponse>

    /**
     * Both values are strings and are sent as given.
     */
    @POST("Driver/checkAppVersion")
    @FormUrlEncoded
    fun getLatestApkVersion(@Field("nAppType") nAppType: String,
                            @Field("nRecordFor") nRecordFor: String): Call<ServerResponse>

    @POST("Driver/getDeliveryDetails")
    @FormUrlEncoded
    fun getDeliveryDetails(@Field("nTripId") nTripId: String,
                           @Field("nParentId") nParentId: String) : Call<ServerResponse>

    @POST("Driver/addReview")
    @FormUrlEncoded
    fun addReviews(@Field("nTripId") nTripId: String,
                   @Field("nRiderId") nRiderId: String,
                   @Field("nRating") nRating: String,
                   @Field("vReview") vReview: String) : Call<ServerResponse>

    @POST("Driver/addReferralCode")
    @FormUrlEncoded
    fun addReferralCode(@Field("vReferralCode") vReferralCode: String) : Call<ServerResponse>

    @GET("Driver/getReviewList")
    fun getReviews(): Call<ServerResponse>

    @GET("Driver/getReferralRewardsList")
    fun getReferralRewardsList(): Call<ServerResponse>

    @POST("Driver/getTripDetails")
    @FormUrlEncoded
    fun getTripDetails(@Field("nTripId") nTripId: String) : Call<ServerResponse>

    @GET("Driver/getTripHistorylist")
    fun getTripHistory(): Call<ServerResponse>

    /**
     * The Kotlin parameter nOffset is sent under the field name offset; both Ints are written in
     * decimal.
     */
    @POST("Driver/getTripHistorylist_Pagination")
    @FormUrlEncoded
    fun getTripHistoryWithPagination(@Field("offset") nOffset: Int,
                                     @Field("nType") nType: Int) : Call<ServerResponse>

    /**
     * Doubles are turned into text with their default string form before form encoding.
     */
    @POST("Driver/updateLatLng")
    @FormUrlEncoded
    fun updateLocation(@Field("dLat") dLat: Double,
                       @Field("dLng") dLng: Double) : Call<ServerResponse>

    @POST("Driver/changeOnlineOfflineStatus")
    @FormUrlEncoded
    fun updateOnlineStatus(@Field("isOnline") isOnline: String): Call<ServerResponse>

    @POST("Driver/removeDocument")
    @FormUrlEncoded
    fun removeDocument(@Field("nDocId") nDocId: String) : Call<ServerResponse>

    @POST("Driver/forgotPassword")
    @FormUrlEncoded
    fun forgotPassword(@Field("nMobileNo") nMobileNo: String,
                       @Field("vCountryCode") vCountryCode: String) : Call<ServerResponse>

    @GET("Driver/getFaqList")
    fun getFAQ(): Call<ServerResponse>

    @POST("Driver/changePassword")
    @FormUrlEncoded
    fun changePassword(@Field("vOldPassword") vOldPassword: String,
                       @Field("vNewPassword") vNewPassword: String) : Call<ServerResponse>

    @POST("Driver/submitQuery")
    @FormUrlEncoded
    fun submitQuery(@Field("vDesc") vDesc: String) : Call<ServerResponse>

    /**
     * Same coordinate encoding as updateLocation, sent to the registration-data path.
     */
    @POST("Driver/getRegistrationData")
    @FormUrlEncoded
    fun getRegistrationData(@Field("dLat") dLat: Double,
                            @Field("dLng") dLng: Double) : Call<ServerResponse>

    @GET("Driver/getServiceArealist")
    fun getServiceAreaList(): Call<ServerResponse>

    @GET("Driver/getCancelReasonList")
    fun getTripCancelReason(): Call<ServerResponse>

    @POST("Driver/getMessageList")
    @FormUrlEncoded
    fun getMessages(@Field("nReceiverId") nReceiverId: String,
                    @Field("nTripId") nTripId: String) : Call<ServerResponse>

    @GET("Driver/getAboutus")
    fun getAboutUs(): Call<ServerResponse>

    @GET("Driver/getHeatmapData")
    fun getHeatMapData(): Call<ServerResponse>

    @GET("Driver/getQuestList")
    fun getQuestList(): Call<ServerResponse>

    @GET("Driver/getTerms")
    fun getTerms(): Call<ServerResponse>

    @GET("Driver/getPrivacypolicy")
    fun getPrivacyPolicy(): Call<ServerResponse>

    @GET("Driver/getCarModelList")
    fun getPreviousAddresses(): Call<ServerResponse>

    @POST("Driver/setDefaultCard")
    @FormUrlEncoded
    fun setDefaultCard(@Field("nCardId") nCardId: String) : Call<ServerResponse>

    @POST("Driver/updateReferralcode")
    @FormUrlEncoded
    fun updateReferralCode(@Field("vReferralCode") vReferralCode: String) : Call<ServerResponse>

    /**
     * Each map entry becomes one form field, so the caller must supply the exact keys the server
     * reads.
     */
    @POST("Driver/addForwardDispatchTrip_v2")
    @FormUrlEncoded
    fun addForwardDispatchTrip(@FieldMap fieldMap: HashMap<String, String>) : Call<ServerResponse>

    @POST("Driver/removeCard")
    @FormUrlEncoded
    fun removeCard(@Field("nCardId") nCardId: String) : Call<ServerResponse>

    @POST("Driver/sentMessage")
    @FormUrlEncoded
    fun sendMessage(@Field("nReceiverId") nReceiverId: String,
                    @Field("vMessage") vMessage: String,
                    @Field("nTripId") nTripId: String) : Call<ServerResponse>

    /**
     * Each Part names its own field, so several images can share one request.
     */
    @POST("Driver/uploadTripImage")
    @Multipart
    fun uploadTripImages(@Part files: ArrayList<MultipartBody.Part>) : Call<ServerResponse>

    @POST("Driver/uploadDocument")
    @Multipart
    fun uploadDocuments(@Part files: ArrayList<MultipartBody.Part>) : Call<ServerResponse>

    @POST("Driver/sendSOS")
    @FormUrlEncoded
    fun sendSOS(@Field("nTripId") nTripId: String,
                @Field("vSOSNumber") vSOSNumber: String,
                @Field("dLat") dLat: Double?,
                @Field("dLng") dLng: Double?) : Call<ServerResponse>

    /**
     * The defaults apply only to Kotlin callers. Retrofit still receives every argument, so an
     * omitted one is sent as an empty field such as vCancelReason= rather than being left out.
     */
    @POST("Driver/changeTripStatus")
    @FormUrlEncoded
    fun updateTripStatus(@Field("nTripId") nTripId: String,
                         @Field("nTripStatus") nTripStatus: String,
                         @Field("nCancelReasonId") nCancelReasonId: String = "",
                         @Field("vCancelReason") vCancelReason: String = "",
                         @Field("dDestinationLat") dDestinationLat: String = "",
                         @Field("dDestinationLng") dDestinationLng: String = "",
                         @Field("vDestinationAddress") vDestinationAddress: String = "",
                         @Field("dTotalDistance") dTotalDistance: String = "",
                         @Field("nPassengerNumber") nPassengerNumber: String = "",
                         @Field("dLat") dLat: String = "",
                         @Field("dLng") dLng: String = "",
                         @Field("isLastTrip") isLastTrip: String = "") : Call<ServerResponse>

    /**
     * A null nTripId is omitted from the form. The device fields read AppInfo at each call that
     * omits them, and vDeviceType defaults to the literal Android.
     */
    @POST("Driver/getTripRequestlist")
    @FormUrlEncoded
    fun getTripRequests(@Field("dLat") dLat: Double,
                        @Field("dLng") dLng: Double,
                        @Field("nTripId") nTripId: String? = null,
                        @Field("vDeviceModel") vDeviceModel: String = AppInfo.deviceModel,
                        @Field("vDeviceOS") vDeviceOS: String = AppInfo.deviceOs,
                        @Field("vAPIBaseURL") vAPIBaseURL: String = AppInfo.apiBaseUrl,
                        @Field("vAppVersion") vAppVersion: String = AppInfo.appVersion,
                        @Field("vDeviceType") vDeviceType: String = "Android") : Call<ServerResponse>

    /**
     * Sends only the trip id and the request status.
     */
    @POST("Driver/changeTripRequestStatus")
    @FormUrlEncoded
    fun updateTripRequestStatus(@Field("nTripId") nTripId: String,
                                @Field("nRequestStatus") nRequestStatus: String) : Call<ServerResponse>

    /**
     * Overload for the same path as the two-argument version, adding the driver position as text.
     */
    @POST("Driver/changeTripRequestStatus")
    @FormUrlEncoded
    fun updateTripRequestStatus(@Field("nTripId") nTripId: String,
                                @Field("nRequestStatus") nRequestStatus: String,
                                @Field("dLat") dLat: String,
                                @Field("dLng") dLng: String) : Call<ServerResponse>

    /**
     * Coordinates here are strings, unlike the Double fields of updateLocation.
     */
    @POST("Driver/getTripFareDataAreawise")
    @FormUrlEncoded
    fun getTripFareAreaVise(@Field("dLat") dLat: String,
                            @Field("dLng") dLng: String) : Call<ServerResponse>

    /**
     * Both dates are strings in whatever format the caller chose; nothing here checks them.
     */
    @POST("Driver/getEarningsDetails")
    @FormUrlEncoded
    fun getDriverEarning(@Field("dFromDate") dFromDate: String,
                            @Field("dToDate") dToDate: String): Call<ServerResponse>

    @GET
    fun getTripDurationAndDistance(@Url url: String) : Call<JsonElement>

    /**
     * Same raw-URL pattern as getTripDurationAndDistance.
     */
    @GET
    fun getAddressFromLatLng(@Url url: String) : Call<JsonElement>


    /**
     * Helpers hold no state apart from the two namespace fields used by the XML writer.
     */
    object WebServiceUtils {

        // Maps each namespace key to its value, gathered from every node of the request being
        // serialized. It is lateinit, so reading it before buildXml throws
        // UninitializedPropertyAccessException.
        lateinit var namespaces: MutableMap<String, String>
        // Element prefixes already written as a default xmlns during the current buildXml call, so
        // each one is declared only once per document.
        lateinit var declaredNamespaces: MutableList<String>

        // Converts a UTC timestamp to the given pattern; returns the input unchanged if it can't be parsed
        fun formatUtcDate(date: String, outputPattern: String): String {
            var result = date
            val timeZone = TimeZone.getTimeZone("UTC")
            // Only the exact form with a literal T and Z parses, read as UTC. Fractional seconds
            // or an offset such as +02:00 make parse fail, and the input is returned.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            format.timeZone = timeZone
            val calendar = GregorianCalendar(timeZone)
            try {
                calendar.time = format.parse(date)
                // Copies the parsed instant unchanged; the calendar does not shift it.
                val parsed = Date(calendar.time.time)
                // No zone is set on the output formatter, so the instant is shown in the device's
                // default time zone rather than UTC. An invalid outputPattern throws
                // IllegalArgumentException, which the catch below does not handle.
                result = SimpleDateFormat(outputPattern).format(parsed)
            } catch (e: ParseException) {
            }
            return result
        }

        // Returns the asset-relative path of each .cer file directly inside the certificates asset
        // folder, in the order AssetManager lists them. On IOException the trace is printed and
        // whatever was collected is returned.
        fun listCertificates(): List<String> {
            val result = mutableListOf<String>()
            try {
                // If contextRef.get() returns null, the !! throws NullPointerException, which the
                // IOException handler does not catch.
                val assets = ContextHolder.contextRef.get()!!.assets.list("certificates")
                assets!!.forEach { file ->
                    if (file.endsWith(".cer")) {
                        result.add("certificates/$file")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return result
        }

        // Depth-first walk that merges each node's namespaces into the shared map. A key declared
        // on several nodes keeps the value seen last.
        fun collectNamespaces(node: XmlNode) {
            namespaces.putAll(node.namespaces)
            if (node is XmlParentNode) {
                node.children.forEach { collectNamespaces(it) }
            }
        }

        // Writes one element and, recursively, its subtree: the open tag with namespace
        // declarations and attributes, then children or text, then the close tag. Tag names and
        // attribute prefixes come from prefixFor, so the shared map must already be filled.
        fun appendElement(buf: StringBuilder, n: XmlNode) {
            // A document node writes nothing, not even its children. Any other node is written as
            // a full element with an explicit close tag, never in self-closing form.
            when (n) {
                is XmlDocumentNode    -> { /* ignore */ }

                else -> {
                    buf.append('<')
                    appendTagName(buf, n)

                    val elemPrefix: String? = n.prefix
                    var defaultFound = false
                    // Declares each namespace carried by this node as xmlns:key="value". If one of
                    // the values equals the element's prefix, that prefix counts as already
                    // declared.
                    for ((key, value) in n.namespaces) {
                        if (value == elemPrefix) defaultFound = true
                        buf.append(' ')
                            .append("xmlns")
                            .append(':')
                            .append(key)
                            .append('=')
                            .append('"')
                            .append(value)
                            .append('"')
                    }
                    // Otherwise the prefix is written once as a default xmlns, and only if no
                    // collected namespace uses it as a value. Example: prefix urn:a with no
                    // matching entry gives xmlns="urn:a" here and nothing on later elements with
                    // that prefix.
                    if (!defaultFound && elemPrefix != null) {
                        if (!declaredNamespaces.contains(elemPrefix) && !namespaces.containsValue(elemPrefix)) {
                            declaredNamespaces.add(elemPrefix)
                            buf.append(' ')
                                .append("xmlns")
                                .append('=')
                                .append('"')
                                .append(elemPrefix)
                                .append('"')
                        }
                    }
                    n.attributes?.let { attrs ->
                        val prefix = n.prefix
                        // The attribute prefix is resolved from the element's prefix, not the
                        // attribute's own. The attribute's prefix only decides whether a prefix is
                        // written.
                        val aPrefix: String? = if (prefix != null && prefix.isNotEmpty()) {
                            prefixFor(prefix)
                        } else null

                        for (a in attrs) {
                            buf.append(' ')
                            if (a.prefix != null && aPrefix != null && aPrefix.isNotEmpty()) {
                                buf.append(aPrefix).append(':')
                            }
                            buf.append(a.name)
                                .append('=')
                                .append('"')
                                .append(a.value)
                                .append('"')
                        }
                    }
                    buf.append('>')
                    // Parent nodes recurse into their children in order and text nodes write their
                    // text as it is. Any other node yields an element with nothing between its
                    // tags.
                    if (n is XmlParentNode) {
                        for (child in n.children) {
                            appendElement(buf, child)
                        }
                    } else if (n is XmlTextNode) {
                        buf.append(n.text)
                    }

                    buf.append("</")
                    appendTagName(buf, n)
                    buf.append('>')
                }
            }
        }

        // Writes key:name when the node's prefix matches a collected namespace value, and the bare
        // name otherwise. Example: namespaces {s -> urn:a} and prefix urn:a give s:Envelope.
        fun appendTagName(buf: StringBuilder, n: XmlNode) {
            val prefix = n.prefix
            if (prefix != null && prefix.isNotEmpty()) {
                val ns = prefixFor(prefix)
                if (ns != null && ns.isNotEmpty()) {
                    buf.append(ns).append(':')
                }
            }
            buf.append(n.name)
        }

        // Reverse lookup by value. If two keys hold the same value, the key returned depends on
        // HashMap iteration order; with no match the result is null.
        fun prefixFor(namespace: String): String? {
            for ((key, value) in namespaces) {
                if (value == namespace) return key
            }
            return null
        }

        // Entry point for serialization. It resets both shared fields and collects every namespace
        // before writing anything, so tag lookups see namespaces declared anywhere in the tree.
        fun buildXml(request: SoapRequest): String {
            namespaces     = HashMap()
            declaredNamespaces = ArrayList()

            collectNamespaces(request.envelope)

            val buf = StringBuilder()
            // The declaration uses single quotes and no newline, and the envelope follows it
            // directly.
            buf.append("<?xml version='1.0' encoding='UTF-8'?>")
            appendElement(buf, request.envelope)

            return buf.toString()
        }

        // Throws IllegalArgumentException carrying message, which may be null, when b is false;
        // otherwise it does nothing.
        fun requireArgument(b: Boolean, message: String?) {
            if (!b) throw IllegalArgumentException(message)
        }

        // Streams the file in 1 KB chunks into an MD5 digest and returns lowercase hex. BigInteger
        // drops leading zero digits, so a digest whose first byte is 0x0f yields 31 characters,
        // not 32. A missing file throws FileNotFoundException.
        @Throws(Exception::class)
        fun md5Hex(file_path: String): String {
            val file = File(file_path)
            val `is`: InputStream = BufferedInputStream(FileInputStream(file), 1024)
            `is`.use {
                val digest = MessageDigest.getInstance("MD5")
                var numRead: Int
                do {
                    val buffer = ByteArray(1024)
                    numRead = `is`.read(buffer)
                    // read returns -1 at end of stream. A count of 0 adds nothing and the loop
                    // continues.
                    if (numRead > 0) {
                        digest.update(buffer, 0, numRead)
                    }
                } while (numRead != -1)

                val bi = BigInteger(1, digest.digest())
                return bi.toString(16)
            }
        }

        // Decodes an encoded polyline into points. Each point is a pair of variable-length signed
        // deltas, latitude then longitude, and the running sums are divided by 100000 to give
        // degrees. An empty string returns an empty list.
        fun decodePolyline(encoded: String): ArrayList<LatLng> {
            val poly = ArrayList<LatLng>()
            var index = 0
            val len = encoded.length
            var lat = 0
            var lng = 0

            while (index < len) {
                var result = 0
                var shift = 0
                var b: Int
                do {
                    // Each character minus 63 carries 5 data bits. A value of 0x20 or more means
                    // another chunk follows, and chunks fill result from the low bits up.
                    b = encoded[index++].toInt() - 63
                    result = result or (b and 0x1f shl shift)
                    shift += 5
                } while (b >= 0x20)
                // The lowest bit marks a negative delta, so odd results are shifted and
                // bit-inverted. Example: A gives b 2, result 2, delta 1; @ gives b 1, result 1,
                // delta -1; so A@ decodes to LatLng(0.00001, -0.00001).
                val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                // Values are deltas from the previous point, so the running sums are absolute
                // coordinates in units of 1e-5 degrees.
                lat += dlat
                result = 0
                shift = 0
                do {
                    // A string that ends after a latitude with no longitude makes this index throw
                    // StringIndexOutOfBoundsException.
                    b = encoded[index++].toInt() - 63
                    result = result or (b and 0x1f shl shift)
                    shift += 5
                } while (b >= 0x20)
                val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                lng += dlng
                val p = LatLng(lat / 100_000.0, lng / 100_000.0)
                poly.add(p)
            }
            return poly
        }

        // Prefixes 2 to the code text and matches the resulting number. Example: 203 becomes 2203,
        // the general decline. Null becomes the text 2null, which fails to parse and gives 0; an
        // empty code becomes 2. Both, like any unlisted code, map to SDK_GATEWAY_ERROR_GENERAL.
        fun toGatewayError(xcode: String?): GatewayError {
            // gateway codes are matched with a leading "2"
            val code = try {
                ("2" + xcode).toInt()
            } catch (e: NumberFormatException) {
                0
            }
            return when (code) {
                2101 -> GatewayError.SDK_GATEWAY_ERROR_MISSING_FIELDS
                2102 -> GatewayError.SDK_GATEWAY_ERROR_FIELDS_CONTAINS_INVALID_DATA
                2110 -> GatewayError.SDK_GATEWAY_ERROR_ONLY_PARTIAL_APPROVED
                2221 -> GatewayError.SDK_GATEWAY_ERROR_NEGATIVE_FILE
                2150 -> GatewayError.SDK_GATEWAY_ERROR_GENERAL_SYSTEM_FAILURE
                2151 -> GatewayError.SDK_GATEWAY_ERROR_SERVER_TIMEOUT
                2152 -> GatewayError.SDK_GATEWAY_ERROR_SERVICE_DID_NOT_FINISH
                2200 -> GatewayError.SDK_GATEWAY_ERROR_DID_NOT_PASS_AVS
                2201 -> GatewayError.SDK_GATEWAY_ERROR_ISSUING_BANK_HAS_QUESTIONS
                2202 -> GatewayError.SDK_GATEWAY_ERROR_EXPIRED_CARD
                2203 -> GatewayError.SDK_GATEWAY_ERROR_GENERAL_DECLINE
                2204 -> GatewayError.SDK_GATEWAY_ERROR_INSUFFICIENT_FUNDS
                2205 -> GatewayError.SDK_GATEWAY_ERROR_STOLEN_OR_LOST_CARD
                2207 -> GatewayError.SDK_GATEWAY_ERROR_ISSUING_BANK_UNAVAILABLE
                2208 -> GatewayError.SDK_GATEWAY_ERROR_INACTIVE_CARD
                2209 -> GatewayError.SDK_GATEWAY_ERROR_CID_DID_NOT_MATCH
                2210 -> GatewayError.SDK_GATEWAY_ERROR_CREDIT_LIMIT
                2211 -> GatewayError.SDK_GATEWAY_ERROR_INVALID_CVN
                2230 -> GatewayError.SDK_GATEWAY_ERROR_DID_NOT_PASS_CVN_CHECK
                2231 -> GatewayError.SDK_GATEWAY_ERROR_INVALID_ACCOUNT_NUMBER
                2232 -> GatewayError.SDK_GATEWAY_ERROR_CARD_TYPE_NOT_EXPECTED
                2233 -> GatewayError.SDK_GATEWAY_ERROR_GENERAL_DECLINE_BY_PROCESSOR
                2234 -> GatewayError.SDK_GATEWAY_ERROR_PROBLEM_WITH_INFORMATION
                2235 -> GatewayError.SDK_GATEWAY_ERROR_CAPTURE_AMOUNT_EXCEEDS
                2236 -> GatewayError.SDK_GATEWAY_ERROR_PROCESSOR_FAILURE
                2237 -> GatewayError.SDK_GATEWAY_ERROR_ALREADY_REVERSED
                2238 -> GatewayError.SDK_GATEWAY_ERROR_ALREADY_CAPTURED
                2239 -> GatewayError.SDK_GATEWAY_ERROR_TRANSACTION_AMOUNT_MUST_MATCH_PREVIOUS_AMOUNT
                2240 -> GatewayError.SDK_GATEWAY_ERROR_CARD_TYPE_INVALID
                2241 -> GatewayError.SDK_GATEWAY_ERROR_REQUEST_ID_INVALID
                2242 -> GatewayError.SDK_GATEWAY_ERROR_NO_CORRESPONDING
                2243 -> GatewayError.SDK_GATEWAY_ERROR_TRANSACTION_SETTLED_OR_REVERSED
                2250 -> GatewayError.SDK_GATEWAY_ERROR_TIMEOUT_AT_PAYMENT_PROCESSOR
                2255 -> GatewayError.SDK_GATEWAY_ERROR_INVALID_TOKEN
                else -> GatewayError.SDK_GATEWAY_ERROR_GENERAL
            }
        }

        // Creates, without connecting, an HTTPS connection that trusts the bundled certificates,
        // with the given method and timeouts of 10 s to connect and 30 s to read. A non-https URL
        // fails the cast with ClassCastException.
        @Throws(IOException::class)
        fun openHttpsConnection(url: String, methodName: String, enableOutput: Boolean): HttpsURLConnection {
            val conn: HttpsURLConnection = URL(url).openConnection() as HttpsURLConnection
            var socketFactory: SSLSocketFactory? = null

            // trust only the certificates bundled in the assets
            try {
                val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                    load(null, null)
                }

                // Each certificate is stored under its list index as the alias, so the order of
                // the list only affects alias names.
                listCertificates().forEachIndexed{ index, path ->
                    val certificateFactory = CertificateFactory.getInstance("X.509")
                    val caInput = BufferedInputStream(ContextHolder.contextRef.get()!!.assets.open(path))
                    val certificate = try {
                        certificateFactory.generateCertificate(caInput)
                    } finally {
                        caInput.close()
                    }
                    keyStore.setCertificateEntry(index.toString(), certificate)
                }

                // The trust managers are built from this keystore alone, without the system CA
                // store.
                val trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                        .apply { init(keyStore) }

                val context = SSLContext.getInstance("TLS")
                context.init(null, trustManagerFactory.trustManagers, null)
                socketFactory = context.socketFactory
            } catch (e: Exception) {
            }

            // The connection is only configured here; the caller connects, writes a body when
            // enableOutput is true, and reads the response.
            conn.apply {
                sslSocketFactory = socketFactory
                requestMethod = methodName
                connectTimeout = 10000
                readTimeout = 30000
                doOutput = enableOutput
                doInput = true
            }
            return conn
        }

        // Asks each parser in turn for the orientation in the stream's image header and returns
        // the first value other than -1. It returns -1 for a null stream or when no parser knows.
        @Throws(IOException::class)
        fun getOrientation(
            parsers: List<ImageHeaderParser>, `is`: InputStream?, byteArrayPool: ArrayPool
        ): Int {
            `is` ?: return -1
            // Parsers need mark and reset to rewind, so a stream without mark support is wrapped
            // in Glide's buffered stream backed by the pool.
            val finalIs = if (!`is`.markSupported()) {
                RecyclableBufferedInputStream(`is`, byteArrayPool)
            } else `is`

            // Mark the current position before any data is read.
            finalIs.mark(5242880)
            // The reset in finally rewinds to the mark after each parser, even one that throws, so
            // the next parser starts at the same byte. The mark holds for up to 5 MB (5 * 1024 *
            // 1024) of reads.
            val reader = { parser: ImageHeaderParser -> try { parser.getOrientation(finalIs, byteArrayPool) } finally { finalIs.reset() } }
            return getOrientationFromReader(parsers, reader)
        }

        // Tries parsers in list order and stops at the first real answer. An exception from reader
        // propagates and skips the remaining parsers; an empty list gives -1.
        @Throws(IOException::class)
        fun getOrientationFromReader(
            parsers: List<ImageHeaderParser>, reader: (ImageHeaderParser) -> Int
        ): Int {
            for (i in parsers.indices) {
                val orientation = reader(parsers[i])
                if (orientation != -1) {
                    return orientation
                }
            }
            return -1
        }

        // Same mark-and-reset pattern as getOrientation, with UNKNOWN as the no-answer value.
        @Throws(IOException::class)
        fun getImageType(
            parsers: List<ImageHeaderParser>, `is`: InputStream?, byteArrayPool: ArrayPool
        ): ImageHeaderParser.ImageType {
            `is` ?: return ImageHeaderParser.ImageType.UNKNOWN
            val finalIs = if (!`is`.markSupported()) {
                RecyclableBufferedInputStream(`is`, byteArrayPool)
            } else `is`

            // Mark the current position before any data is read.
            finalIs.mark(5242880)
            val reader = { parser: ImageHeaderParser -> try { parser.getType(finalIs) } finally { finalIs.reset() } }
            return getImageTypeFromReader(parsers, reader)
        }

        // Returns the first type other than UNKNOWN, in parser order.
        @Throws(IOException::class)
        fun getImageTypeFromReader(
            parsers: List<ImageHeaderParser>, reader: (ImageHeaderParser) -> ImageHeaderParser.ImageType
        ): ImageHeaderParser.ImageType {
            for (i in parsers.indices) {
                val type = reader(parsers[i])
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN
        }

        // Returns a URI for file through staged fallbacks. It tries FileProvider on the file
        // itself, then on a copy in the cache, then a URI string built from the authority, and
        // finally a file URI.
        fun getFileUri(context: Context, file: File): Uri {
            // Must match a FileProvider authority in the manifest. getUriForFile throws
            // IllegalArgumentException when the file lies outside that provider's configured
            // paths, which starts the fallbacks.
            val authority = context.packageName + ".cropper.fileprovider"

            return try {
                FileProvider.getUriForFile(context, authority, file)
            } catch (e: Exception) {

                try {
                    // The copy keeps the original name, so an earlier copy with the same name is
                    // overwritten.
                    val cropCacheDir = File(context.cacheDir, "CROP_LIB_CACHE")
                    cropCacheDir.mkdirs()
                    val output = File(cropCacheDir, file.name)
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        inputStream = FileInputStream(file)
                        outputStream = FileOutputStream(output)
                        inputStream.copyTo(outputStream)
                        FileProvider.getUriForFile(context, authority, output)
                    } catch (e: Exception) {

                        val legacyPath = "content://" + authority + "/files/my_images/"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // android 8 and above
                            Files.createDirectories(Paths.get(legacyPath))
                        } else {
                            // below android 8
                            val legacyDocDir = File(legacyPath)
                            if (!legacyDocDir.exists()) {
                                legacyDocDir.mkdirs()
                            }
                        }
                        // This URI is built from text and does not go through FileProvider.
                        Uri.parse(legacyPath + file.name)
                    } finally {
                        // Both streams are closed here on every path. The null checks cover a
                        // failure before either stream was opened.
                        inputStream?.close()
                        outputStream?.close()
                    }
                } catch (e: Exception) {

                    // Below Android 10 this tries a file URI under the external cache directory
                    // and returns it directly from getFileUri. Otherwise, or if that directory is
                    // null or the attempt throws, the plain file URI is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        context.externalCacheDir?.also {
                            try {
                                // lower than android 10
                                return Uri.fromFile(File(it.path, file.absolutePath))
                            } catch (e: Exception) {
                            }
                        }
                    }

                    Uri.fromFile(file)
                }
            }
        }

        @JvmStatic
        fun Uri?.isMediaUri(): Boolean {
            return this != null &&
                    ContentResolver.SCHEME_CONTENT == scheme &&
                    MediaStore.AUTHORITY == authority
        }

        // Int.MIN_VALUE acts as an unknown-size marker and fails the check. Otherwise the size
        // must fit within 512 by 384, bounds included. Example: 512x384 passes and 513x10 fails.
        fun isValidSize(width: Int, height: Int): Boolean {
            return width != Int.MIN_VALUE && height != Int.MIN_VALUE &&
                    width <= 512 &&
                    height <= 384
        }
    }

}
