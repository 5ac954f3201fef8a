/*
 * Intercepts each HTTP call on the client it is installed in and reports problems to the remote
 * log through LogHelper. JSON responses are read in full, a false success field is logged as a
 * warning, and the response is rebuilt from the buffered text. Any exception becomes a synthetic
 * 500 response with a fixed JSON error body. Non-2xx responses that get through are logged at
 * error level.
 */
package com.elrotro.eden.gdjanusclient.app.presenter;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ApiInterceptor implements Interceptor {

    /**
     * Session token attached to every log entry this interceptor sends.
     */
    private String token;

    public ApiInterceptor(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);


            MediaType mediaType = response.body().contentType();
            if (mediaType != null) {
                // Only an exact match counts, so a content type with parameters such as a charset
                // suffix is passed through unread.
                if ("application/json".equals(mediaType.toString())) {
                    String content = response.body().string();
                    JSONObject object = new JSONObject(content);
                    // getBoolean throws if success is absent or not a boolean, which lands in the
                    // catch block and replaces the real response with the 500 one.
                    if (!object.getBoolean("success")) {
                        LogHelper.getInstance().logUpdate(token,"warn","responseFailure",request.url() +  object.getString("message"));
                    }
                    // the body was consumed above, so rebuild the response with a fresh body
                    response = response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
                }
            }
        } catch (Exception e) {
            LogHelper.getInstance().logUpdate(token,"warn","responseError",request.url().toString());
            LogHelper.getInstance().logUpdate(token,"warn","responseError1",Log.getStackTraceString(e));
            String errorJson = "{\"success\":false,\"message\":\"An error occurred\"}";
            ResponseBody errorBody = ResponseBody.create(MediaType.parse("application/json"), errorJson);
            String errorMessage = e.getMessage() == null?"Unknown Error":e.getMessage();
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(500).message(errorMessage).body(errorBody).build();
        }
        if (response != null && !response.isSuccessful()) {
            LogHelper.getInstance().logUpdate(token, "error","responseFailure",request.url() + response.message());
        }
        return response;
    }

}
