package com.torrorel.app4android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrorel.app4android.pojos.torrorel_api.ApiInfo;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls to the backend's second host (URLS.URL_API_2): the receipt parser. The api key and secret
 * are added to each JSON body, as ApiInfo carries them for the other calls.
 */
public class RestClient2 {

    private static final Gson gson = new Gson();

    public static final RestfulService restfulService = new Retrofit.Builder()
            .baseUrl(URLS.URL_API_2)
            .client(RestClient.client.newBuilder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Buffer buffer = new Buffer();
                        request.body().writeTo(buffer);
                        JsonObject body = gson.fromJson(buffer.readUtf8(), JsonObject.class);
                        for (Map.Entry<String, JsonElement> key : gson.toJsonTree(new ApiInfo()).getAsJsonObject().entrySet()) {
                            body.add(key.getKey(), key.getValue());
                        }
                        return chain.proceed(request.newBuilder()
                                .post(RequestBody.create(request.body().contentType(), gson.toJson(body)))
                                .build());
                    })
                    .build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(RestfulService.class);

    public interface RestfulService {
        /**
         * Sends {"OcrResult": text} and answers {"receiptData": "<JSON of the receipt's fields>"}.
         */
        @POST(URLS.URL_OCR_PARSER)
        Call<JsonObject> callOCRParser(@Body JsonObject param);
    }
}
