/*
 * Shows one chat conversation tied to a trip and lets the user send messages in it. The launching
 * intent supplies the other party's id, name and image and the trip id, and each load or send
 * request uses the ids. Two LiveData streams in MessagesViewModel drive the screen: messagesState
 * refills the in-memory list that the adapter renders, and chatState follows a send started from
 * onClick, reloading messages after a successful send. A PeriodicUpdater holds a reload task that
 * onResume runs once directly and onPause stops. A broadcast receiver registered in onResume and
 * unregistered in onDestroy closes the screen for one push type.
 */
package com.app.pickapp.driver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.driver.callbacks.MessageListTypeToken
import app.ui.adapter.MessageAdapter
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.network.api.ServerResponse
import app.ui.feedback.PeriodicUpdater
import app.ui.feedback.SnackbarHelper
import app.viewmodel.MessagesViewModel
import app.viewmodel.MessagesCallback
import com.app.pickapp.driver.models.MessageModel
import com.app.pickapp.driver.network.WebServices
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import retrofit2.Call

class ChatActivity : BaseActivity(), View.OnClickListener {

    /**
     * The adapter keeps this same list instance, so the messagesState SUCCESS branch clears and
     * refills it in place rather than replacing it, then calls notifyDataSetChanged.
     */
    val messages = ArrayList<MessageModel>()
    private lateinit var messageAdapter: MessageAdapter
    var receiverId: String=""
    var userName: String=""
    var userImage: String=""
    var tripId: String=""
    private lateinit var uiUpdater: PeriodicUpdater
    /**
     * Created lazily on first access, so ViewModelProvider runs only once the activity exists; the
     * provider hands back the same view model across configuration changes.
     */
    private val viewModel: MessagesViewModel by lazy {
        ViewModelProvider(this).get(MessagesViewModel::class.java)
    }

    /**
     * Every exit in this class reports RESULT_OK, so the caller cannot tell a back press from the
     * other ways the screen closes.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Only the send button is handled; it is matched by identity against the view looked up by its
     * id.
     */
    override fun onClick(v: View) {
        if (v === findViewById<View>(R.id.btnSendMessage)) {
            // Input is trimmed first, so text such as "   " becomes empty and gets a warning
            // snackbar with no request sent.
            if (findViewById<AppCompatEditText>(R.id.edtMessage).text.toString().trim()
                    .isEmpty()
            ) {
                val sendButton = findViewById<View>(R.id.btnSendMessage)
                showTypedMessage(
                    sendButton, getString(R.string.enter_msg), SnackbarHelper.MessageType.WARNING
                )
                return
            }

            val chatVM = viewModel
            val message = findViewById<AppCompatEditText>(R.id.edtMessage).text.toString().trim()
            // The !! throws if ApiClient has no service instance at this point.
            val webServices: WebServices = ApiClient.service!!
            val call: Call<ServerResponse> = webServices.sendMessage(receiverId, message, tripId)
            // Publish the loading state before the request is sent
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            // Setting the value on the main thread runs the chatState observer at once, so the
            // sending dialog is up before the request is queued.
            chatVM.chatState.value = loadingResponse
            // The response is handed to MessagesCallback built with this view model; outcomes are
            // shown by the chatState observer.
            call.enqueue(ApiResponseCallback(MessagesCallback(chatVM)))
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A missing intent or an intent without extras closes the screen before any layout is set.
        if (this.intent == null || (this.intent != null && getIntent().getExtras() == null)) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        setContentView(R.layout.activity_chat)
        setSupportActionBar(findViewById<View?>(R.id.toolbarChat) as Toolbar?)
        changeStatusBarColor()
        showSystemUi()
        findViewById<Toolbar>(R.id.toolbarChat).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // All four extras are required; if the extras bundle exists but any key is missing, the !!
        // throws.
        receiverId = this.getIntent().getStringExtra("KEY_ID")!!
        userImage = this.getIntent().getStringExtra("KEY_USER_IMAGE")!!
        userName = this.getIntent().getStringExtra("KEY_USER_NAME")!!
        tripId = this.getIntent().getStringExtra("KEY_TRIP_ID")!!

        // A single space replaces the toolbar title, and the name is shown in txtChatUserName
        // instead.
        findViewById<Toolbar>(R.id.toolbarChat).setTitle(" ")
        findViewById<TextView>(R.id.txtChatUserName).setText(userName)
        // The placeholder shows while the image loads, and CircleCrop renders it round.
        Glide.with(this).load(userImage).placeholder(
            R.drawable.ic_dummy_user
        ).apply(
            RequestOptions().transform(CircleCrop())
        ).into(findViewById<View?>(R.id.imgUser) as ImageView)

        findViewById<View?>(R.id.btnSendMessage).setOnClickListener(this)
        // The adapter receives the id from getUserModel() together with the shared message list.
        messageAdapter = MessageAdapter(messages,getUserModel().id)
        val recyclerView = findViewById<View?>(R.id.rvChatMessages) as RecyclerView
        recyclerView.setAdapter(messageAdapter)

        // Observers are attached only when the stream has none active; the activity is the
        // lifecycle owner, so they are removed when it is destroyed.
        if (!viewModel.messagesState.hasActiveObservers()){
            viewModel.messagesState.observe(this, object : Observer<ApiResponse> {
                override fun onChanged(apiResponse: ApiResponse?) {
                    when (apiResponse?.status) {
                        ResponseStatus.LOADING -> {
                        }
                        ResponseStatus.SUCCESS -> {
                            // A successful load replaces the whole list with the server's copy,
                            // parsed by Gson using the type from MessageListTypeToken.
                            messages.clear()
                            messages.addAll(
                                Gson().fromJson<List<MessageModel>>(
                                    apiResponse!!.data, MessageListTypeToken().type
                                )
                            )
                            messageAdapter.notifyDataSetChanged()
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).isRefreshing =
                                false
                            // Passing an empty string clears any earlier error text, and the list
                            // or the empty view is shown by whether any messages arrived.
                            updateListState(messages.isNotEmpty(), "")
                        }
                        ResponseStatus.ERROR -> {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).isRefreshing =
                                false
                            updateListState(messages.isNotEmpty(), apiResponse!!.message)
                        }
                        ResponseStatus.NO_INTERNET -> {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).isRefreshing =
                                false
                            updateListState(messages.isNotEmpty(), getString(R.string.no_internet))
                        }
                        // An expired session logs out instead of touching the list.
                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissAlertDialog()
                            logout(true)
                        }
                        else -> {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).isRefreshing =
                                false
                            updateListState(messages.isNotEmpty(), "INTERNAL_SERVER_ERROR")
                        }
                    }
                }
            });
        }

        if (!viewModel.chatState.hasActiveObservers()){
            viewModel.chatState.observe(this, object : Observer<ApiResponse> {
                override fun onChanged(apiResponse: ApiResponse?) {
                    when (apiResponse?.status) {
                        ResponseStatus.LOADING -> {
                            // The SUCCESS, ERROR, NO_INTERNET and SESSION_EXPIRED branches dismiss
                            // this dialog.
                            showMessageDialog(getString(R.string.sending_msg), false)
                        }
                        ResponseStatus.SUCCESS -> {
                            dismissAlertDialog()
                            findViewById<AppCompatEditText>(R.id.edtMessage).setText("")
                            // After a send succeeds the input is cleared and the list reloaded;
                            // the new messages arrive through the messagesState observer.
                            viewModel.loadMessages(receiverId,tripId)
                        }
                        ResponseStatus.ERROR -> {
                            dismissAlertDialog()
                            showTypedMessage(
                                findViewById<View>(R.id.btnSendMessage),
                                apiResponse!!.message,
                                SnackbarHelper.MessageType.ERROR
                            )
                        }
                        ResponseStatus.NO_INTERNET -> {
                            dismissAlertDialog()
                            showTypedMessage(
                                findViewById<View>(R.id.btnSendMessage),
                                getString(R.string.no_internet),
                                SnackbarHelper.MessageType.ERROR
                            )
                        }
                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissAlertDialog()
                            logout(true)
                        }
                        else -> {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).setRefreshing(
                                false
                            )
                            showTypedMessage(
                                findViewById<View>(R.id.btnSendMessage),
                                "INTERNAL_SERVER_ERROR",
                                SnackbarHelper.MessageType.ERROR
                            )
                        }
                    }
                }
            })
        }

        // The reload task reuses the ids read in onCreate; 5000 ms is the interval given to the
        // updater.
        uiUpdater =
            PeriodicUpdater(Runnable {
                this@ChatActivity.viewModel.loadMessages(receiverId, tripId)
            }, 5000L)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            // Pull to refresh only hides the spinner and does not reload; fresh data comes from
            // the updater and from sends.
            override fun onRefresh() {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshChat).setRefreshing(false)
            }
        })
    }

    /**
     * The text is set on txtError in every case, while hasMessages alone chooses between the list
     * and the empty view.
     */
    private fun updateListState(hasMessages: Boolean, message: String?) {
        findViewById<TextView>(R.id.txtError).text = message
        if (hasMessages) {
            findViewById<RelativeLayout?>(R.id.imgNoDataFound)!!.visibility = View.GONE
            findViewById<RecyclerView?>(R.id.rvChatMessages)!!.visibility = View.VISIBLE
            return
        }
        findViewById<RelativeLayout?>(R.id.imgNoDataFound)!!.visibility = View.VISIBLE
        findViewById<RecyclerView?>(R.id.rvChatMessages)!!.visibility = View.GONE
    }

    override fun onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when onCreate finished early before onResume ran.
            unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }


    /**
     * The stored ids are reused; extras on the new intent are not read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
         viewModel. loadMessages(receiverId,tripId)
    }

    override fun onPause() {
        super.onPause()
        uiUpdater.stop()
    }


    override fun onResume() {
        // Run one update right away
        synchronized(uiUpdater) {
            val runnable: Runnable? = uiUpdater.tickRunnable
            runnable?.run()
        }
        try {
            // Registering on each resume pairs with the single unregister in onDestroy; the try
            // block catches any failure.
            val intentFilter = IntentFilter("INTENT_ACTION_NOTIFICATION")
            registerReceiver(receiver, intentFilter)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onResume()
    }

    /**
     * Closes the screen with RESULT_OK only when the bundle's nPushType is "3"; a missing
     * nPushType defaults to "" and is ignored.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.extras != null && intent.extras!!.containsKey("notificationDataBundle")) {
                val string: String =
                    (intent.extras!!["notificationDataBundle"] as Bundle?)!!.getString(
                        "nPushType",
                        ""
                    )!!
                if (string == "3") {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

}
