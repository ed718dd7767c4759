/*
 * OkHttp interceptor that adds api_key and api_secret, both obtained from FromJNI, to outgoing
 * POST requests. It copies the request, wraps the original body in AddPostParamRequestBody, which
 * writes the original bytes and then "&name=value" text, and continues the chain with the rebuilt
 * request. Requests that are not POST go on with their URL and body unchanged.
 */
package com.torrorel.app4android.network;

import com.torrorel.app4android.common.FromJNI;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class MyServiceInterceptor implements Interceptor {

    @Inject
    public MyServiceInterceptor() {
        super();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl originalUrl = request.url();
        RequestBody body=request.body();
        Request.Builder builder = request.newBuilder();
        // The copy starts with the original method and body, so only the POST branch below swaps
        // the body.
        builder.method(request.method(),body);
        HashMap<String,String> keys=new HashMap<>();
        keys.put("api_key",FromJNI.torrorelK());
        keys.put("api_secret",FromJNI.torrorelS());
        // The wrapper is built for every request, but it touches the original body only when it is
        // written or measured.
        AddPostParamRequestBody requestBody = new AddPostParamRequestBody(request.body(),keys);
        if (request.method().equals("POST")){
            builder.post(requestBody);
        }else {
            // Rebuilding the URL from itself changes nothing, so non-POST requests get no keys.
            builder.url(originalUrl.newBuilder().build());
        }
        return chain.proceed(builder.build());
    }

    class AddPostParamRequestBody extends RequestBody {
        final String parameter;
        final RequestBody body;

        AddPostParamRequestBody(RequestBody body, String name, String value) {
            this.body = body;
            this.parameter = "&"+name+"="+value;
        }
        AddPostParamRequestBody(RequestBody body, HashMap<String,String> keys) {

            this.body = body;
            StringBuilder builder=new StringBuilder();
            // HashMap order is not fixed, so the pairs may come out as "&api_key=K&api_secret=S"
            // or in the reverse order; each pair starts with "&".
            for (String k:keys.keySet()) {
                builder.append("&");
                builder.append(k);
                builder.append("=");
                builder.append(keys.get(k));
            }
            this.parameter =builder.toString();
        }

        @Override
        public long contentLength() throws IOException {
            // Adds the parameter's char count to the original length. For a 20-byte body and the
            // parameter "&a=b", that gives 24.
            return body.contentLength() + parameter.length();
        }



        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            body.writeTo(sink);
            // Written after the original body so that the pairs extend it, and encoded as UTF-8.
            sink.writeString(parameter, Charset.forName("UTF-8"));
        }
    }
}
