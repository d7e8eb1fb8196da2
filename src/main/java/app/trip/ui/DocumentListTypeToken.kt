/*
 * Gson type token that keeps the generic List<DocumentUploadedModel> type at runtime for
 * deserialization.
 */
package app.trip.ui

import com.app.pickapp.driver.models.DocumentUploadedModel
import com.google.gson.reflect.TypeToken

internal class DocumentListTypeToken : TypeToken<List<DocumentUploadedModel>>() {}
