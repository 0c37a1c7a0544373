/*
 * Gson model of the registration reply. Gson can write null into uniqid, so safeUniqueId falls
 * back to an empty string.
 */
package il.co.quasafen.presence.rest.model

import com.google.gson.annotations.SerializedName

class ResponseRegistrate {

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("uniqid")
    var uniqid: String? = ""


    val safeUniqueId: String get() = uniqid ?: ""

    override fun toString(): String {
        return "ResponseRegistrate(status=$status, uniqid=$uniqid)"
    }
}
