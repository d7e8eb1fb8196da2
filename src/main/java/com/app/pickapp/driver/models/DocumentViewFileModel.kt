/*
 * Pairs a document id with its local File, on-screen View, mandatory flag and name; documentModel
 * sits outside the constructor, so equality and copy ignore it.
 */
package com.app.pickapp.driver.models

import android.view.View

import java.io.File
import java.io.Serializable

data class DocumentViewFileModel(

    /*ids of documents*/
    var id: Int,
    var documentFile: File?,
    var documentView: View,
    val isMandatory: Boolean = false,
    val docName: String = ""
) : Serializable {
    var documentModel: DocumentUploadedModel? = null
}
