/*
 * Shows one row per document, built from the list in the fragment's arguments or from the last
 * upload response, and lets the driver pick and crop an image for each row. Picking starts in
 * openDocumentPicker, which records the row id and asks the host activity for permission.
 * onActivityResult then finds the row by that id and stores the cropped file on its
 * DocumentViewFileModel. The upload button checks mandatory rows, sends each picked file with a
 * comma-joined vDocType list, and posts LOADING to tripState. The tripState observer shows
 * progress and, on success, rewrites the stored session user and rebuilds the rows.
 */
package app.trip.ui

import android.content.Context
import app.crop.intent.CropImageBuilderHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper
import app.viewmodel.AccountViewModel
import app.viewmodel.UploadDocumentsHandler
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DocumentUploadedModel
import com.app.pickapp.driver.models.DocumentViewFileModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.canhub.cropper.CropImage
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_documents.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Lists the driver's documents as one row per entry and uploads newly picked files as a single
 * multipart request.
 */
class DocumentUploadFragment : BaseAppFragment() {

    /**
     * One entry per visible row, rebuilt by showUploadedDocuments; crop results find their row
     * here by id.
     */
    private val documentModels = ArrayList<DocumentViewFileModel>()

    /**
     * Created lazily on first use and scoped to this fragment, so the upload button handler and
     * the observer share one tripState.
     */
    private val authViewModel by lazy {
        ViewModelProvider(this).get(AccountViewModel::class.java)
    }

    /**
     * Id of the row the picker was opened for; 0 once a crop result has been applied to its row.
     */
    private var selectedDocId = 0

    /**
     * Set on rows that already hold an uploaded file, so tapping the image no longer opens the
     * picker.
     */
    object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }

    /**
     * Remove action for a file already on the server: resets the row to the empty placeholder and
     * lets the user pick again.
     */
    class ClearDocumentListener(
        private val documentView: View,
        private val fragment: DocumentUploadFragment,
        private val uploadedModel: DocumentUploadedModel
    ) : View.OnClickListener {
        /**
         * Used by ClearDocumentListener to reopen the picker for the cleared row; the id is read
         * from the row view's tag at click time.
         */
        private class ReselectUploadedListener(
            private val fragment: DocumentUploadFragment,
            private val documentView: View
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                // The row tag holds the document id as an Int, set in showUploadedDocuments.
                fragment.openDocumentPicker(documentView.tag as Int)
            }
        }
        /**
         * Changes only the row's views and the shared DocumentUploadedModel; the row's
         * DocumentViewFileModel keeps whatever documentFile it already had.
         */
        override fun onClick(view: View?) {
            documentView.findViewById<ImageView>(R.id.imgRemoveFile)
                .visibility = View.GONE

            documentView.findViewById<ImageView>(R.id.imgUpload)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        fragment.requireContext(),
                        R.drawable.bg_grey_corners_small
                    )
                )

            // Without this, the image would keep the EmptyClickListener set in
            // showUploadedDocuments and could not be tapped to pick a new file.
            documentView.findViewById<ImageView>(R.id.imgUpload).setOnClickListener(
                ReselectUploadedListener(fragment,documentView)
            )
            // Marking the model not uploaded makes the mandatory check demand a new file before
            // upload.
            uploadedModel.vFilePath = ""
            uploadedModel.isUpload = "0"

        }
    }

    /**
     * Remove action for a locally picked file that has not been sent yet.
     */
    class RemoveDocumentListener(
        private val model: DocumentViewFileModel,
        private val fragment: DocumentUploadFragment
    ) : View.OnClickListener {
        /**
         * Also resets the shared DocumentUploadedModel, so a mandatory row that had a server copy
         * now needs a new pick as well.
         */
        override fun onClick(view: View?) {
            model.documentView
                .findViewById<ImageView>(R.id.imgRemoveFile)
                .visibility = View.GONE

            // Without a file the row is skipped when building the multipart parts.
            model.documentFile = null

            model.documentView.findViewById<ImageView>(R.id.imgUpload)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        fragment.requireContext(),
                        R.drawable.bg_grey_corners_small
                    )
                )
            // Attaches a picker listener again so the emptied row can be filled;
            // ReselectDocumentListener reads the id from the row tag.
            model.documentView.findViewById<ImageView>(R.id.imgUpload).setOnClickListener(
                ReselectDocumentListener(fragment, model)
            )
            // Non-null because showUploadedDocuments sets documentModel right after creating each
            // model.
            model.documentModel!!.vFilePath = ""
            model.documentModel!!.isUpload = "0"

        }
        private class ReselectDocumentListener(
            private val fragment: DocumentUploadFragment,
            private val model: DocumentViewFileModel
        ) : View.OnClickListener {

            override fun onClick(view: View?) {
                fragment.openDocumentPicker(model.documentView.tag as Int)
            }
        }
    }

    /**
     * The id is stored before the picker opens so onActivityResult can match the result to its
     * row.
     */
    fun openDocumentPicker(selectedDocumentTag: Int) {
        selectedDocId = selectedDocumentTag
        (activity as BaseActivity).requestCameraPermission(DocumentPickerCallback(this))
    }

    /**
     * Builds the rows from the arguments, wires the upload button and attaches the tripState
     * observer once. It must run after onCreateView, because btnUpload and
     * uploadedDocumentContainer are synthetic lookups on the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the KEY_DOCUMENT_LIST argument no rows are built, so tapping upload only shows
        // the warning that nothing was picked.
        if (arguments?.containsKey("KEY_DOCUMENT_LIST") == true) {
            // A value that is not an ArrayList makes the cast throw; the types of the elements are
            // not checked here.
            showUploadedDocuments(
                requireArguments().getSerializable("KEY_DOCUMENT_LIST") as ArrayList<DocumentUploadedModel>
            )
        }

        // Validation runs over all rows first, and the parts are built in a second pass only if
        // every mandatory row passes.
        btnUpload.setOnClickListener {
            for (model in documentModels) {
                // A mandatory row needs either a server copy or a new local file; the first
                // missing one stops the upload.
                if (model.isMandatory && model.documentModel!!.isUpload == "0" && model.documentFile == null) {
                    showSnackbar(
                        btnUpload,
                        String.format(getString(R.string.documentRequired), model.docName),
                        SnackbarHelper.MessageType.ERROR
                    )
                    // Only the first missing document is named; any later ones are reported on
                    // later taps.
                    return@setOnClickListener
                }
            }

            // Parts in send order: one file part per picked row, followed by the vDocType field.
            val parts: java.util.ArrayList<MultipartBody.Part> = java.util.ArrayList()

            // Counts only rows with files, so part names stay consecutive: picking ids 3 and 7
            // gives vFilePath[0] and vFilePath[1].
            var count = 0
            val documentTypes = StringBuilder()
            for (model in documentModels) {
                if (model.documentFile != null) {
                    parts.add(
                        MultipartBody.Part.createFormData(
                            "vFilePath[$count]",
                            StringBuilder("dinki_")
                                .append(System.currentTimeMillis())
                                .append('.')
                                .append(
                                    model.documentFile!!.path.substringAfterLast(
                                        ".",
                                        ""
                                    )
                                ).toString(),
                            model.documentFile!!.asRequestBody("image/*".toMediaType())
                        )
                    )
                    // Ids are comma-joined in the same order as the file parts, e.g. "3,7", so the
                    // server can pair them by position.
                    if (documentTypes.isEmpty()) {
                        documentTypes.append(model.id)
                    } else {
                        documentTypes.append("," + model.id)
                    }

                    count++
                }
            }

            // Nothing picked means no request is sent.
            if (documentTypes.isEmpty()) {
                // No dialog is open at this point, because LOADING has not been posted yet.
                showSnackbar(
                    btnUpload,
                    getString(R.string.pls_select_documents),
                    SnackbarHelper.MessageType.WARNING
                )
                return@setOnClickListener
            }

            // Added last, after at least one file part exists, so every request carries both files
            // and the id list.
            parts.add(
                MultipartBody.Part.createFormData(
                    "vDocType",
                    documentTypes.toString()
                )
            )

            val call = ApiClient.service!!.uploadDocuments(parts)
            val responseCall = ApiResponse()
            // LOADING is posted before enqueueing so the observer shows the progress dialog before
            // any response arrives.
            responseCall.setLoading()
            authViewModel.tripState.value = responseCall
            // The response goes to an UploadDocumentsHandler built on the same view model whose
            // tripState the observer below watches.
            call.enqueue(ApiResponseCallback(UploadDocumentsHandler(authViewModel)))
        }

        // Guards against a second observer, which would show every dialog and snackbar twice.
        if (!authViewModel.tripState.hasObservers()) {
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed,
            // and a recreated view passes the hasObservers check and attaches a new one.
            authViewModel.tripState.observe(viewLifecycleOwner) { responseCall ->
                if (responseCall == null) return@observe

                when (responseCall.status) {
                    ResponseStatus.LOADING -> {
                        // Not cancelable, so the driver cannot close it while the upload runs;
                        // every other status below closes it.
                        showMessageDialog(
                            getString(R.string.uploading_document),
                            false
                        )
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissProgressDialog()

                        showSnackbar(
                            btnUpload,
                            responseCall.message,
                            SnackbarHelper.MessageType.SUCCESS
                        )

                        // Expects the response data to be an object with a "Documents" array; null
                        // data throws here.
                        val documentList: java.util.ArrayList<DocumentUploadedModel> =
                            Gson().fromJson(
                                responseCall.data!!.asJsonObject.getAsJsonArray("Documents"),
                                DocumentListTypeToken().type
                            )

                        // The stored session is rewritten so later reads of the user see the new
                        // document list.
                        val user = getSessionUser()

                        // The list is replaced in place on the user object just read, and that
                        // object is then serialized back.
                        user.documents.clear()
                        user.documents.addAll(documentList)

                        // The whole user is serialized, not only the documents, so the other
                        // session fields are written back just as they were read.
                        val json = Gson().toJson(user)

                        val sharedPreferences =
                            requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                        // PreferenceHolder is pointed at the same preferences file before the
                        // write.
                        PreferenceHolder.preferences = sharedPreferences
                        val editor = sharedPreferences.edit()
                        editor.putString("USER_SESSION", json)
                        // apply() writes in the background; the in-memory user is already updated.
                        editor.apply()

                        // Rebuilding from the server list also drops any picked files still held
                        // in the rows.
                        showUploadedDocuments(documentList)
                    }

                    // Both failure branches leave the picked files in their rows, so the driver
                    // can retry without picking again.
                    ResponseStatus.ERROR -> {
                        btnUpload.isEnabled = true
                        dismissProgressDialog()
                        showSnackbar(
                            btnUpload,
                            responseCall.message,
                            SnackbarHelper.MessageType.ERROR
                        )
                    }

                    ResponseStatus.NO_INTERNET -> {
                        btnUpload.isEnabled = true
                        dismissProgressDialog()
                        showSnackbar(
                            btnUpload,
                            getString(R.string.no_internet),
                            SnackbarHelper.MessageType.ERROR
                        )
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissProgressDialog()
                        // An expired session logs out instead of showing a message.
                        logout()
                    }
                }
            }
        }
    }

    /**
     * Receives the crop result for the row whose id openDocumentPicker stored. On success it
     * stores the cropped file, shows a preview, and reveals the remove icon, wired to
     * RemoveDocumentListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful crop results are handled; cancelled or other requests are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CropImageBuilderHolder.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Matches by id, so once selectedDocId is back at 0 no row matches unless a document's
            // id is 0.
            val model: DocumentViewFileModel? =
                documentModels.firstOrNull { m -> m.id == selectedDocId }
            // The row may be gone if the list was rebuilt while the picker was open.
            if (model == null) return
            val result = CropImageBuilderHolder.getActivityResult(data) ?: return
            if (result.isSuccessful) {
                // The cropped image's file path must be non-null, or the !! throws.
                model.documentFile = File(
                    result.getUriFilePath(requireContext(), true)!!
                )

                // The preview loads from the result's content Uri, not from the file, with the
                // same rounded placeholder used for server images.
                Glide.with(requireContext())
                    .load(result.uriContent)
                    .placeholder(R.drawable.bg_grey_corners_small)
                    .apply(RequestOptions().transform(RoundedCorners(8)))
                    .into(model.documentView.findViewById(R.id.imgUpload))

                model.documentView.findViewById<ImageView>(R.id.imgRemoveFile).visibility =
                    View.VISIBLE

                // A new RemoveDocumentListener is bound to this model each time, replacing the
                // ClearDocumentListener set when the row was built.
                model.documentView.findViewById<ImageView>(R.id.imgRemoveFile)
                    .setOnClickListener(RemoveDocumentListener(model, this))

                // Reset only on success; after a failed crop the same row stays selected.
                selectedDocId = 0
            } else {
                // A crop error without a message throws on !! and is only logged.
                try {
                    showSnackbar(
                        model.documentView,
                        result.error?.message!!,
                        SnackbarHelper.MessageType.ERROR,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated, once the synthetic lookups
     * can find the views.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_documents, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Replaces every row and model; each id must parse as an Int or toInt throws.
     */
    fun showUploadedDocuments(documentList: java.util.ArrayList<DocumentUploadedModel>) {
        // Both are cleared first so rows and models stay in step: each index in documentModels
        // matches the container's child order.
        uploadedDocumentContainer.removeAllViews()
        documentModels.clear()

        for (uploadedModel in documentList) {
            // Inflated without a parent, so the row's root layout params are dropped and it takes
            // the container's defaults when added.
            val inflatedView =
                LayoutInflater.from(requireContext())
                    .inflate(R.layout.raw_item_document_upload_img, null)
            // The tag holds the Int id that the picker listeners read back with an Int cast.
            inflatedView.tag = uploadedModel.id.toInt()
            inflatedView.findViewById<TextView>(R.id.txtDocumentName).text =
                uploadedModel.vName
            // A row counts as uploaded only when the flag is "1" and a path is present.
            if (uploadedModel.isUpload == "1" && uploadedModel.vFilePath.isNotEmpty()) {
                Glide.with(inflatedView.findViewById<TextView>(R.id.txtDocumentName).context)
                    .load(uploadedModel.vFilePath)
                    .placeholder(R.drawable.bg_grey_corners_small)
                    .apply(RequestOptions().transform(RoundedCorners(8)))
                    .into(inflatedView.findViewById(R.id.imgUpload))

                // Verified documents cannot be removed.
                if (uploadedModel.isVerified == "1") {
                    inflatedView.findViewById<ImageView>(R.id.imgRemoveFile).visibility =
                        View.GONE
                } else {
                    inflatedView.findViewById<ImageView>(R.id.imgRemoveFile).visibility =
                        View.VISIBLE
                }

                // Replacing an uploaded file requires removing it first, which restores the picker
                // listener.
                inflatedView.findViewById<ImageView>(R.id.imgUpload)
                    .setOnClickListener(EmptyClickListener)
            } else {
                inflatedView.findViewById<ImageView>(R.id.imgUpload).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.bg_grey_corners_small
                    )
                )

                // The lambda captures this row's view, so the id is read from its tag at tap time.
                inflatedView.findViewById<ImageView>(R.id.imgUpload).setOnClickListener {
                    openDocumentPicker(inflatedView.tag as Int)
                }

                inflatedView.findViewById<ImageView>(R.id.imgRemoveFile).visibility =
                    View.GONE
            }

            // Attached on every row; it can only be tapped while the remove icon is visible.
            inflatedView.findViewById<ImageView>(R.id.imgRemoveFile).setOnClickListener(
                ClearDocumentListener(inflatedView, this, uploadedModel)
            )

            // The id is parsed from the same string as the tag, so model.id and the tag always
            // agree; isMandatory is true only for the exact string "1".
            val model = DocumentViewFileModel(
                id = uploadedModel.id.toInt(),
                documentFile = null,
                docName = uploadedModel.vName,
                documentView = inflatedView,
                isMandatory = uploadedModel.isMandatory == "1"
            )

            // The same DocumentUploadedModel instance is shared with ClearDocumentListener, so
            // clearing a row changes the flags the upload check reads.
            model.documentModel = uploadedModel
            documentModels.add(model)
            // Rows appear in the same order as the documents in the list.
            uploadedDocumentContainer.addView(inflatedView)
        }
    }
}
