/*
 * Declares the two form-encoded POST calls to the same script. The action query parameter selects
 * the operation. Each returns a cold Observable, and the request runs only on subscription.
 */
package il.co.quasafen.presence.rest.interfaces

import il.co.quasafen.presence.rest.model.ResponseRegistrate
import il.co.quasafen.presence.rest.model.ResponseScan

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Endpoint {

    @POST("/presence/api.php?action=reg_device")
    @FormUrlEncoded
    fun registreDevice(@Field("name") name: String,
                       @Field("mobile") mobile: String,
                       @Field("social_id") socialId : String,
                       @Field("ifv") ifv: String,
                       @Field("fb_token") fcmToken: String): Observable<ResponseRegistrate>

    @POST("/presence/api.php?action=scan")
    @FormUrlEncoded
    fun scan(@Field("fiv") fiv: String,
             @Field("uniqid") uniqid: String,
             @Field("qr") qr: String,
             @Field("lat") lat: String,
             @Field("lon") lon: String,
             @Field("fb_token") fcmToken: String): Observable<ResponseScan>
}
