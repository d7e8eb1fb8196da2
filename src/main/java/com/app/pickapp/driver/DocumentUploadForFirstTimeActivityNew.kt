/*
 * Lets the user attach an image to each document type received in the intent extra, then hands the
 * list back once every mandatory type has a file. onCreate inflates one row per DocumentTypeModel,
 * tags the row with the model id and wraps it in a DocumentViewFileModelForFirstTime kept in
 * documentViews. Tapping an empty row stores that id in selectedIndex and calls
 * requestCameraPermission with a DocumentUploadPermissionCallback. A crop result with request code
 * 203 then reaches onActivityResult, which finds the row whose id equals selectedIndex, writes the
 * file path into the model and shows a thumbnail. The remove listeners clear the path and point
 * the row back at the picker, and the upload button returns the same models, so it sees whatever
 * paths the rows hold at that moment.
 */
package com.app.pickapp.driver

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.models.DocumentTypeModel
import com.app.pickapp.driver.models.DocumentViewFileModelForFirstTime
import app.crop.intent.CropImageBuilderHolder
import app.driver.callbacks.DocumentUploadPermissionCallback
import app.ui.feedback.SnackbarHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class DocumentUploadForFirstTimeActivityNew : BaseActivity() {


    //Variable
    private val documentViews = ArrayList<DocumentViewFileModelForFirstTime>()
    /**
     * Filled once from the intent extra, and the rows are built in the same order.
     */
    private val documentTypes = ArrayList<DocumentTypeModel>()
    /**
     * Holds a document id taken from a row tag, not a position in the lists; onActivityResult
     * compares it with each row's id.
     */
    private var selectedIndex = 0



    //Lifecycle methods
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra the activity closes at once, with no layout and no result set.
        if (intent != null && intent!!.hasExtra("uploadedDocumentList")) {

            // The rows and the list returned later share these model objects, so path edits made
            // through a row show up here.
            documentTypes.addAll(intent!!.getSerializableExtra("uploadedDocumentList") as ArrayList<DocumentTypeModel>)

            setContentView(R.layout.activity_document_upload_for_first_time)
            hideSystemUi()
            this.findViewById<TextView>(R.id.btnSkip).visibility = View.GONE


            for (pos in documentTypes.indices) {
                val documentTypeModel = documentTypes[pos]

                val layoutInflater = LayoutInflater.from(this)
                val rowView = layoutInflater.inflate(R.layout.raw_item_document_upload_img, null)
                // openPickerFor casts this tag back to Int, so the tag must stay an Int.
                rowView.tag = documentTypeModel.id.toInt()
                rowView.findViewById<TextView>(R.id.txtDocumentName).text = documentTypeModel.vName
                // A row that already has a path shows its thumbnail and the remove icon but gets
                // no picker click on imgUpload until the file is removed.
                if (documentTypeModel.documentLocalFilePath.isNotEmpty()) {

                    Glide.with(this)
                        .load(documentTypeModel.documentLocalFilePath)
                        .placeholder(R.drawable.bg_grey_corners_small)
                        .apply(RequestOptions().transform(RoundedCorners(8)))
                        .into(rowView.findViewById<ImageView>(R.id.imgUpload))

                    rowView.findViewById<ImageView>(R.id.imgRemoveFile).visibility = View.VISIBLE
                    // The wrapper for this row is only created below, so this listener works on
                    // the raw view and model directly.
                    rowView.findViewById<ImageView>(R.id.imgRemoveFile)
                        .setOnClickListener(RawDocumentRemoveListener(rowView, documentTypeModel, this))

                } else {
                    rowView.findViewById<ImageView>(R.id.imgUpload).setOnClickListener {

                        openPickerFor(rowView.tag as Int)

                    }
                    rowView.findViewById<ImageView>(R.id.imgRemoveFile).visibility = View.GONE
                }

                // Only the string "1" counts as mandatory; "0", an empty string or any other value
                // makes the row optional.
                documentViews.add(
                    DocumentViewFileModelForFirstTime(
                        documentTypeModel.id.toInt(),
                        rowView,
                        documentTypeModel.isMandatory == "1",
                        documentTypeModel.vName,
                        documentTypeModel
                    )
                )
                this.findViewById<LinearLayout>(R.id.uploadedDocumentContainer).addView(rowView)
            }

            this.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
                finish()
            }

            this.findViewById<TextView>(R.id.btnUploadDoc).setOnClickListener {

                val selectedDoc = ArrayList<DocumentTypeModel>()

                for (index in documentViews.indices) {
                    val docViewModel = documentViews[index]

                    // The check stops at the first mandatory row without a path. For example, with
                    // three rows where the second is mandatory and empty, a warning naming the
                    // second document appears and nothing is returned. Optional rows are added
                    // even when their path is empty.
                    if (docViewModel.isMandatory && docViewModel.documentTypeModel.documentLocalFilePath.isEmpty()) {
                        showTypedMessage(this.findViewById<TextView>(R.id.btnUploadDoc),
                            String.format(getString(R.string.documentRequired), docViewModel.docName),
                            SnackbarHelper.MessageType.WARNING
                        )
                        return@setOnClickListener
                    } else {
                        selectedDoc.add(docViewModel.documentTypeModel)
                    }

                }

                val intent = Intent()
                // The result holds every document in row order, not only the ones that have files.
                intent.putExtra("uploadedDocumentList", selectedDoc)
                setResult(RESULT_OK, intent)
                finish()

            }

        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 203: crop image request
        if (resultCode == RESULT_OK && requestCode == 203) {


            for (i in documentViews.indices) {
                val documentViewFileModel = documentViews[i]

                // The match is by id, so if two document types share an id, both rows get the same
                // image.
                if (documentViewFileModel.id == selectedIndex) {

                    //for local images
                    val result = CropImageBuilderHolder.getCropResult(data)
                    if (result != null) {

                        if (result.isSuccessful) {
                            // Writing to the shared model is what lets the upload button's
                            // mandatory check pass for this row.
                            documentViewFileModel.documentTypeModel.documentLocalFilePath = result.getUriFilePath(this, true)!!

                            Glide.with(this)
                                .load(documentViewFileModel.documentTypeModel.documentLocalFilePath)
                                .placeholder(R.drawable.bg_grey_corners_small)
                                .apply(RequestOptions().transform(RoundedCorners(8)))
                                .into(documentViewFileModel.documentView.findViewById<ImageView>(R.id.imgUpload))


                            documentViewFileModel.documentView.findViewById<ImageView>(R.id.imgRemoveFile).visibility = View.VISIBLE
                            // From now on, removal uses the wrapper-based listener, whatever
                            // listener the row had before.
                            documentViewFileModel.documentView.findViewById<ImageView>(R.id.imgRemoveFile).setOnClickListener(DocumentRemoveListener(documentViewFileModel,this))
                        }  else {
                            // If the error or its message is null, the resulting exception is
                            // caught and only printed, so no message is shown.
                            try {

                                showTypedMessage(documentViewFileModel.documentView,
                                    result.error?.message!!,
                                    SnackbarHelper.MessageType.ERROR
                                )

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }

                }

            }


        }
    }

    /**
     * Undoes an attached file: hides the remove icon, clears the path so a mandatory check fails
     * again, and shows the placeholder.
     */
    class DocumentRemoveListener(private val documentViewModel: DocumentViewFileModelForFirstTime,
                                 private val activity: DocumentUploadForFirstTimeActivityNew) : View.OnClickListener {

        override fun onClick(v: View) {
            documentViewModel.documentView.findViewById<ImageView>(R.id.imgRemoveFile).visibility = View.GONE
            documentViewModel.documentTypeModel.documentLocalFilePath = ""
            documentViewModel.documentView.findViewById<ImageView>(R.id.imgUpload).setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.bg_grey_corners_small))
            // This rewiring is required for rows that started with a file, because they never got
            // a picker click in onCreate.
            documentViewModel.documentView.findViewById<ImageView>(R.id.imgUpload).setOnClickListener(DocumentReuploadListener(activity, documentViewModel))
        }
    }

    /**
     * Same reset as DocumentRemoveListener, but for rows set up in onCreate before their wrapper
     * existed.
     */
    class RawDocumentRemoveListener(
        private val rawView: View,
        private val documentViewModel: DocumentTypeModel,
        private val activity: DocumentUploadForFirstTimeActivityNew
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            rawView.findViewById<ImageView>(R.id.imgRemoveFile).visibility = View.GONE
            documentViewModel.documentLocalFilePath = ""
            rawView.findViewById<ImageView>(R.id.imgUpload).setImageDrawable(
                ContextCompat.getDrawable(activity, R.drawable.bg_grey_corners_small)
            )
            rawView.findViewById<ImageView>(R.id.imgUpload).setOnClickListener(
                RawDocumentReuploadListener(activity, rawView)
            )
        }
    }

    /**
     * Reopens the picker for a row whose file was removed after a crop, reading the id from the
     * row's tag.
     */
    class DocumentReuploadListener(private val activity: DocumentUploadForFirstTimeActivityNew,
                                   private val documentViewModel: DocumentViewFileModelForFirstTime) : View.OnClickListener {

        override fun onClick(v: View) {
            activity.openPickerFor(documentViewModel.documentView.tag as Int)
        }
    }

    /**
     * Reopens the picker for a row whose initial file was removed, using the view's tag.
     */
    class RawDocumentReuploadListener(
        private val activity: DocumentUploadForFirstTimeActivityNew,
        private val rawView: View
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            activity.openPickerFor(rawView.tag as Int)
        }
    }

    /**
     * The id must be stored before the permission request so that the later crop result is applied
     * to the correct row.
     */
    private fun openPickerFor(index: Int) {
        selectedIndex = index
        requestCameraPermission(DocumentUploadPermissionCallback(this))
    }

}
