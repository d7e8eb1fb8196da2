/*
 * Gson type token for parsing a JSON list of DocumentTypeModel, nulls allowed.
 */
package app.driver.callbacks

import com.app.pickapp.driver.models.DocumentTypeModel
import com.google.gson.reflect.TypeToken

class DocumentTypeListToken : TypeToken<List<DocumentTypeModel?>?>()
