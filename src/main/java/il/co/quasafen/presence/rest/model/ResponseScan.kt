/*
 * Gson model of the scan reply, where status arrives as a string. Each safe accessor maps a null
 * field to an empty string, since Gson may store nulls.
 */
package il.co.quasafen.presence.rest.model

import com.google.gson.annotations.SerializedName

class ResponseScan {

    @SerializedName("status")
    val status: String? = ""

    @SerializedName("location_name")
    val locationName: String? = ""

    @SerializedName("type")
    val type: String? = ""

    @SerializedName("message")
    val message: String? = ""

    val safeMsg: String get() = message ?: ""
    val safeType: String get() = type ?: ""
    val safeLocationName: String get() = locationName ?: ""
    fun getSafeStatus(): String = status ?: ""


    override fun toString(): String {
        return "ResponseScan(status=$status, locationName='$locationName')"
    }
}
