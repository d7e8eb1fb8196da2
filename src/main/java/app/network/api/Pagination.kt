/*
 * Gson-mapped paging info; each field keeps its empty-string default when its JSON key is absent.
 */
package app.network.api

import com.google.gson.annotations.SerializedName

class Pagination {
    @SerializedName("TotalRecord")
    private val totalRecord: String? = ""

    @SerializedName("limit")
    val limit: String? = ""

    @SerializedName("continue")
    val continueToken: String? = ""
}
