/*
 * Builds one Retrofit WebServices instance, kept in service, whose OkHttp client adds auth,
 * language and push-token headers to every request and then throws an IOException when the device
 * is offline. initialize must run before service is used, and reset leaves it null until
 * initialize runs again. The offline exception's message is the text the response callbacks
 * compare against to report onNoInternet.
 */
package app.network.api

import android.content.Context
import com.app.pickapp.driver.R
import com.app.pickapp.driver.network.WebServices
import com.google.gson.GsonBuilder
import app.ui.feedback.AppInfo
import app.ui.feedback.NetworkMonitor
import app.ui.feedback.PreferenceHolder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    var service: WebServices? = null

    fun reset() {
        if (service != null) {
            service = null
        }
    }

    /**
     * Create client web services and retrofit client
     * with connect, read and write timeouts of 5 min
     */
    fun initialize(context: Context) {

        //Create gson instance
        val gson = GsonBuilder()
            .setLenient()
            .disableHtmlEscaping()
            .create()

        //Create okhttp client
        val httpClient = OkHttpClient.Builder()

        // saved auth token
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        // Read once here and captured by the header interceptor, so a token saved later is not
        // sent until initialize runs again; with nothing stored the header is an empty string.
        val authToken = PreferenceHolder.preferences!!.getString("AUTH_TOKEN", "")!!

        // saved app language, defaulting to the first supported language
        val currentLanguage = AppInfo.languages[0].languageCode
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        // Falls back to the first entry of AppInfo.languages when no code is stored, and like the
        // auth token it stays fixed for this client.
        val language = PreferenceHolder.preferences!!.getString("APK_LANGUAGE_CODE", currentLanguage)!!

        val networkConnectionInterceptor = Interceptor { chain ->
            if (NetworkMonitor.isNetworkConnected(context)) {
                chain.proceed(chain.request())
            } else {
                // The response callbacks match this exact message, ignoring case, to call
                // onNoInternet instead of onError.
                throw IOException("No internet connection")
            }
        }

        val headers = Interceptor { chain ->
            val original = chain.request()
            // push token is read again on every request
            PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            // Unlike the auth token, this is read on every request, so a push token stored after
            // initialize is still sent.
            val pushToken = PreferenceHolder.preferences!!.getString("PUSH_TOKEN", "dgdgdgdgd")!!
            val request = original.newBuilder()
                .addHeader("vAuthToken", authToken)
                .addHeader("Ln", language)
                .addHeader("vPushToken", pushToken)
                .build()
            chain.proceed(request)
        }

        httpClient.connectTimeout(5, TimeUnit.MINUTES)
        httpClient.readTimeout(5, TimeUnit.MINUTES)
        httpClient.writeTimeout(5, TimeUnit.MINUTES)
        // Application interceptors run in the order they are added, so headers are attached before
        // the connectivity check runs.
        httpClient.addInterceptor(headers)
        httpClient.addInterceptor(networkConnectionInterceptor)

        //Create retrofit builder
        val builder = Retrofit.Builder()
            .baseUrl(context.getString(R.string.BaseURL))
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create(gson))

        //build retrofit
        val retrofit = builder.build()

        //create web services
        service = retrofit.create(WebServices::class.java)

    }
}
