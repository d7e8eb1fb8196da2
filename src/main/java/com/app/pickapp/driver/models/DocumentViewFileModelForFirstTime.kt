/*
 * Pairs an on-screen document view with its id, mandatory flag, display name and document type.
 */
package com.app.pickapp.driver.models

import android.view.View
import java.io.Serializable

data class DocumentViewFileModelForFirstTime(
    var id: Int,
    var documentView: View,
    val isMandatory: Boolean = false,
    val docName: String = "",
    val documentTypeModel: DocumentTypeModel
) : Serializable
