/*
 * Retrofit interface for the user endpoints, with each call returning an RxJava Observable of
 * ApiResult. Paths are relative, so Retrofit resolves them against the configured base URL. Three
 * calls post an object as the request body, while getUserLog sends its values as form fields.
 */
package com.torrorel.app4android.network;

import com.torrorel.app4android.models.base.ApiResult;
import com.torrorel.app4android.models.requests.CheckNewUser;
import com.torrorel.app4android.models.requests.ShareRequest;
import com.torrorel.app4android.models.requests.UserPayment;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    String API_USER = "users";
    /**
     * The "~" segment is used as written in the path; no path parameter replaces it.
     */
    String API_USER_LOG = "users/~/userlog";
    String API_PAYMENT = "users/~/pay";
    String API_SHARE = "users/~/share";

    @POST(API_USER)
    Observable<ApiResult> getUserInfo(@Body CheckNewUser info);

    /**
     * FormUrlEncoded sends the fields as name=value pairs joined by "&", so text appended to the
     * body in that same form adds more fields.
     */
    @FormUrlEncoded
    @POST(API_USER_LOG)
    Observable<ApiResult> getUserLog(
            @Field("user_id") String user_id,
            @Field("device_token") String device_token,
            @Field("device_type") int device_type,
            @Field("device_id") String device_id,
            @Field("ip_address") String ip_address,
            @Field("latitude") long latitude,
            @Field("longitude") long longitude,
            @Field("os_ver") String os_ver,
            @Field("app_ver") String app_ver
    );

    @POST(API_PAYMENT)
    Observable<ApiResult> payment(@Body UserPayment info);

    @POST(API_SHARE)
    Observable<ApiResult> share(@Body ShareRequest info);

}
