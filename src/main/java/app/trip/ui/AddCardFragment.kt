/*
 * Collects a card number, an MM/YYYY expiry and a CVV, checks them locally and, when all pass,
 * hands them to the payment SDK to register the card. onViewCreated attaches ExpiryDateWatcher and
 * CardNumberFormatWatcher to the inputs, binds the add button to onClick, and observes
 * viewModel.addCardResult through AddCardObserver. onClick checks in a fixed order (number
 * present, expiry split, Luhn sum, brand, expiry not past, CVV present) and stops at the first
 * failure with a snackbar on the button. On success it shows a wait dialog and runs
 * TransactionKeyRequester through Anko's doAsync; its completion callback builds and starts the
 * payment request. Every view lookup goes through findCachedView, whose cache is emptied whenever
 * the view is destroyed.
 */
package app.trip.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.context.holder.CardType
import app.driver.callbacks.BaseAppFragment
import app.payment.core.PaymentApiClient
import app.payment.core.PaymentEnvironment
import app.payment.request.AccountIdentifier
import app.payment.request.BillTo
import app.payment.request.CardData
import app.payment.request.PaymentRequest
import app.ui.feedback.AppInfo
import app.ui.feedback.AppPreferences
import app.ui.feedback.CardNumberFormatWatcher
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.PaymentViewModel
import com.app.pickapp.driver.R
import org.jetbrains.anko.doAsync
import java.util.Calendar
import kotlin.jvm.internal.Ref

class AddCardFragment : BaseAppFragment(), View.OnClickListener {

    /**
     * Maps view ids to views found in the current fragment view; emptied in onDestroyView and
     * clearViewCache so a recreated view is searched afresh instead of reusing views from the old
     * hierarchy.
     */
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Returns the cached view for viewId, or searches the fragment view and stores the result.
     * getOrPut treats a stored null as absent, so a lookup made while no view exists is retried on
     * the next call. ExpiryDateWatcher also resolves the expiry field through this method.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {
            view?.findViewById<View>(viewId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(/* resource = */ R.layout.fragment_add_card, /* root = */
            container, /* attachToRoot = */
            false
        )
    }

    val logTag: String = "AddCardFragment"

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it outlives a recreated view but
     * not the fragment.
     */
    val viewModel: PaymentViewModel by lazy {
        ViewModelProvider(this).get(PaymentViewModel::class.java)
    }

    var pendingText: String = ""
    /**
     * Removed from the card number before the numeric parse in onClick.
     */
    val wildcard: String = "*"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().findViewById<Toolbar>(R.id.toolbarDeliveryDetails).title =
            getString(R.string.add_card)

        // Shared between the ExpiryDateWatcher callbacks: onTextChanged sets it and
        // afterTextChanged reads it to tell typing from deleting.
        val isDeleting = Ref.BooleanRef()
        (findCachedView(R.id.edtExpiryDate) as AppCompatEditText).addTextChangedListener(
            ExpiryDateWatcher(
                isDeleting, this
            )
        )
        (findCachedView(R.id.edtcardNo) as AppCompatEditText).addTextChangedListener(
            CardNumberFormatWatcher()
        )
        (findCachedView(R.id.tvaddCard) as TextView).setOnClickListener(this)
        // Registers AddCardObserver only when addCardResult has no observer, so one result is not
        // handled twice; binding to viewLifecycleOwner removes it when this view is destroyed.
        if (!viewModel.addCardResult.hasObservers()) {
            val lifecycleOwner = viewLifecycleOwner
            viewModel.addCardResult.observe(lifecycleOwner, AddCardObserver(this))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, findCachedView would keep returning views of the destroyed hierarchy after
        // the view is recreated.
        viewCache.clear()
    }

    /**
     * Lets the base fragment empty the same cache.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onClick(view: View) {
        // Matches the clicked view against the add-card button by equality; any other view falls
        // through and nothing happens.
        when (view) {
            (findCachedView(R.id.tvaddCard) as TextView) -> {
                val hostActivity = requireActivity()
                val addCardButton = findCachedView(R.id.tvaddCard) as TextView
                val inputMethodManager =
                    hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(addCardButton.windowToken, 0)
                // Spaces are removed, so "4111 1111 1111 1111" becomes a 16-character digit string
                // for the checks below.
                val cardNumber =
                    (findCachedView(R.id.edtcardNo) as AppCompatEditText).text.toString().trim()
                        .replace(" ", "")
                val expiryDate = (findCachedView(R.id.edtExpiryDate) as AppCompatEditText).text.toString()
                val cardCvv = (findCachedView(R.id.edtCvv) as AppCompatEditText).text.toString()
                var cardExpiryMonth = ""
                var cardExpiryYear = ""
                // Only a 7-character value in MM/YYYY form is split, into the two characters
                // before the slash and the four after it. Any other length leaves both parts
                // empty, which the nested checks report as an empty month.
                if (expiryDate.isNotBlank() && expiryDate.length == 7) {
                    cardExpiryMonth = expiryDate.trim().substring(0, 2)
                    cardExpiryYear = expiryDate.trim().substring(3, 7)
                }

                if (cardNumber.isNotBlank()) {

                    if (!cardExpiryMonth.isNullOrBlank()) {

                        if (!cardExpiryYear.isNullOrBlank()) {

                            // Starts as invalid and stays so unless the Luhn check passes and the
                            // number parses as a Long.
                            var res: CardType = CardType.SDK_INVALID_CARD_NUMBER
                            val ncardNo = cardNumber
                            var isValid = false

                            // Luhn check: every second digit of the reversed number is doubled
                            // and the sum of all resulting digits must be a multiple of 10
                            if (ncardNo.length >= 6 && ncardNo.matches(Regex("\\d+"))) {
                                // Worked example for 79927398713: reversed it is 31789372997; odd
                                // positions are doubled and appended as text, giving
                                // 3,2,7,16,9,6,7,4,9,18,7. Summing the characters of that text
                                // adds 1+6 and 1+8 rather than 16 and 18, which yields 70, a
                                // multiple of 10, so the number passes.
                                val strRes = StringBuilder(ncardNo).reverse().toString()
                                val strFinal = StringBuilder()
                                for (i in strRes.indices) {

                                    var d: Int = Integer.parseInt(strRes[i].toString())

                                    if (i % 2 != 0)
                                        d *= 2

                                    strFinal.append(d)
                                }
                                var finalInt = 0
                                for (i in strFinal.indices) {

                                    val d: Int = Integer.parseInt(strFinal[i].toString())
                                    finalInt += d
                                }
                                // A sum of zero, as from an all-zero number, is rejected although
                                // 0 is a multiple of 10.
                                if (finalInt > 0) {
                                    try {
                                        isValid = finalInt % 10 == 0
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            // Using run lets return@run leave the block early, which keeps res at
                            // SDK_INVALID_CARD_NUMBER.
                            if (isValid) run {
                                // After the digits-only regex above, nothing remains to strip, so
                                // len is the digit count.
                                val number = ncardNo.replace("-", "").replace(" ", "")
                                val len = number.length
                                try {
                                    // If the parse throws NumberFormatException, return@run leaves
                                    // the block and no brand is assigned.
                                    number.replace(wildcard, "").toLong() // Test that card number is numeric
                                } catch (nfe: NumberFormatException) {
                                    return@run
                                }
                                // Branches are tried top to bottom, so a prefix shared by two
                                // brands goes to the first match: a 16-digit number starting 622,
                                // 64 or 65 is Discover before UnionPay is reached, while a 17- to
                                // 19-digit number starting 62 is UnionPay. Anything that passes
                                // Luhn but fits no rule becomes SDK_OTHER.
                                res = when {
                                    (len == 13 || len == 16) && number.startsWith("4") ->
                                        CardType.SDK_VISA

                                    (len == 16 && (Integer.parseInt(number.substring(0, 2)) in 51..55)) ->
                                        CardType.SDK_MASTER_CARD

                                    len == 16 && (number.startsWith("6011") || number.startsWith(
                                        "622"
                                    ) || number.startsWith("64") || number.startsWith("65")) ->
                                        CardType.SDK_DISCOVER

                                    len == 15 && (number.startsWith("34") || number.startsWith(
                                        "37"
                                    )) ->
                                        CardType.SDK_AMERICAN_EXPRESS

                                    (len == 14 || len == 16) && ((Integer.parseInt(
                                        number.substring(
                                            0,
                                            3
                                        )
                                    )) in 300..305) ->
                                        CardType.SDK_DINERS_CLUB

                                    // Compares the first four digits as a number, e.g. a 16-digit
                                    // number starting 3530 falls in 3528..3589 and is JCB.
                                    len == 16 && (Integer.parseInt(number.substring(0, 4)) in 3528..3589) ->
                                        CardType.SDK_JCB

                                    (len in 16..19) && (number.startsWith("62") || number.startsWith(
                                        "88"
                                    )) ->
                                        CardType.SDK_CHINESE_UNIONPAY

                                    else ->
                                        CardType.SDK_OTHER
                                }
                            }

                            // Only a type with a non-blank code continues; otherwise the
                            // invalid-number snackbar in the matching else branch is shown.
                            if (res.code.isNotBlank()) {
                                val cardTypeCode = res.code

                                val userSession = AppPreferences.getUserSession(requireContext())
                                var isValidCard = false
                                val year = Calendar.getInstance().get(Calendar.YEAR)
                                // Calendar.MONTH counts from 0, so 1 is added to compare with the
                                // 1-12 month the user types.
                                val month = Calendar.getInstance().get(Calendar.MONTH) + 1
                                // Because only a 7-character expiry was split, these lengths are 2
                                // and 4 whenever the parts are non-empty.
                                if (cardExpiryMonth.length != 2) {
                                    (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                        getString(R.string.empty_card_month),
                                        MessageType.ERROR
                                    )
                                } else if (cardExpiryYear.length != 4) {
                                    (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                        getString(R.string.empty_card_year),
                                        MessageType.ERROR
                                    )
                                } else {
                                    val expYear = Integer.parseInt(cardExpiryYear)
                                    val expMonth = Integer.parseInt(cardExpiryMonth)
                                    // A past year fails with the year message and a later year
                                    // passes; in the current year the month must be at least the
                                    // current one, so a card expiring this month is accepted. With
                                    // the current month 5, 05 passes and 04 gets the month
                                    // message.
                                    if (expMonth >= 1 && expMonth <= 12) {
                                        if (expYear < year) {
                                            (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                                getString(R.string.empty_card_year),
                                                MessageType.ERROR
                                            )
                                        } else if (expYear != year || expMonth >= month) {
                                            isValidCard = true
                                        } else {
                                            (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                                getString(R.string.empty_card_month),
                                                MessageType.ERROR
                                            )
                                        }
                                    } else {
                                        (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                            getString(R.string.empty_card_month),
                                            MessageType.ERROR
                                        )
                                    }
                                }


                                // Each failure above has already shown its own snackbar, so only a
                                // valid expiry reaches the CVV check.
                                if (isValidCard) {
                                    if (cardCvv.isNotBlank()) {
                                        // Shown before the background request starts, because the
                                        // payment result arrives later through the SDK callback.
                                        showMessageDialog(getString(R.string.pls_wait), false)
                                        // Invoked by TransactionKeyRequester with a merchant id, a
                                        // transaction token and an order id. It chooses the
                                        // production environment when
                                        // AppInfo.cyberSourceProduction is "1" and test for any
                                        // other value, gives AddCardSdkCallback the card number,
                                        // expiry and type code, uses the order id as the merchant
                                        // reference code, and starts the payment with the token.
                                        val onTransactionKeyReceived: (String, String, String) -> Unit =
                                            { merchantId, transactionToken, orderId ->
                                                val context = view.context
                                                val paymentCallback =
                                                    AddCardSdkCallback(
                                                        fragment = this,
                                                        cardNumber = cardNumber,
                                                        expiredMonthProvider = cardExpiryMonth,
                                                        expiredYearProvider = cardExpiryYear,
                                                        cardType = cardTypeCode
                                                    )

                                                val env = when (AppInfo.cyberSourceProduction) {
                                                    "1" -> PaymentEnvironment.ENV_PROD
                                                    else -> PaymentEnvironment.ENV_TEST
                                                }

                                                val paymentApiClient =
                                                    PaymentApiClient.Builder(
                                                        context,
                                                        env,
                                                        merchantId
                                                    ).setCallback(paymentCallback)
                                                        .setTimeout(5000)
                                                        .build()

                                                val cardData = CardData.Builder(
                                                    cardNumber,
                                                    cardExpiryMonth,
                                                    cardExpiryYear
                                                )
                                                    .setCVV(cardCvv)
                                                    .setAccountIdentifier(AccountIdentifier.PAN)
                                                    .build()

                                                // Specify the billing address
                                                val billTo = BillTo.Builder()
                                                    .setFirstName(userSession.vFirstName)
                                                    .setLastName(userSession.vLastName)
                                                    .setPostalCode("94043")
                                                    .build()

                                                // Create a Payment Builder
                                                val paymentRequest =
                                                    PaymentRequest.Builder()
                                                        .setMerchantReferenceCode(orderId)
                                                        .setCardData(cardData)
                                                        .setBillTo(billTo)
                                                        .build()

                                                paymentApiClient.startPayment(
                                                    paymentRequest,
                                                    transactionToken
                                                )
                                            }

                                        // The requester only receives the completion callback; all
                                        // card data reaches the SDK through the lambda's captured
                                        // values.
                                        val orderRequester = TransactionKeyRequester(
                                            onComplete = onTransactionKeyReceived
                                        )

                                        // Runs the requester through Anko's doAsync with null as
                                        // the exception handler, so the key request is made off
                                        // the main thread.
                                        doAsync(null, orderRequester)
                                    } else {
                                        (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                            getString(R.string.empty_cvv), MessageType.ERROR
                                        )
                                    }
                                }
                            } else {

                                (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                    getString(R.string.Invalid_card_number), MessageType.ERROR
                                )
                            }
                        } else {

                            (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                                getString(R.string.empty_card_year), MessageType.ERROR
                            )
                        }
                    } else {

                        (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                            getString(R.string.empty_card_month), MessageType.ERROR
                        )
                    }
                } else {

                    (findCachedView(R.id.tvaddCard) as TextView).showSnackbar(
                        getString(R.string.empty_card_number), MessageType.ERROR
                    )
                }
            }
        }
    }
}
