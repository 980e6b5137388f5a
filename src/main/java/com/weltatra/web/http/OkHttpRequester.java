/*
 * Sends one HTTP request per sendRequest call through OkHttp and reports the outcome to an
 * HttpCallback asynchronously. Type 0 becomes a GET whose params are merged into the URL by the
 * inherited buildUrl; any other type posts the params as a URL-encoded form; headers are copied
 * onto the request either way. The call is enqueued, so both callback methods run on an OkHttp
 * background thread, not the caller's. A 2xx body is read as a string, passed to the inherited
 * handleResponse with responseKey, then to onSuccess; a transport error or non-2xx status reaches
 * onFailure as a map holding the Call under "key_call" and an IOException under "key_exception".
 */
package com.weltatra.web.http;

import com.weltatra.web.BaseHttpRequester;
import com.weltatra.web.callback.HttpCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequester extends BaseHttpRequester {

    public final static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    public static String EMPTY_VALUE="";
    public static String CODE_ONE="1";
    public static String CODE_TWO="2";
    public static String CODE_THREE="3";
    private static HashMap<String,List<Cookie>>cookieStore=new HashMap<>();

    @Override
    public void sendRequest( int type, String url, Map<String, String> params, final Map<String, String> header, final HttpCallback callback) {
        // A null or empty URL returns at once and the callback is never invoked, so the caller
        // gets no signal in that case.
        if (url == null || url.equals("") ) {
            return;
        }
        Request request;

        // A new client with the timeouts from createClient is built for every request, so calls
        // share no connection pool.
        OkHttpClient okHttpClient = createClient();

        // type 0 is a GET with the params in the query; anything else is a form POST
        if (type == 0) {
            url = buildUrl( type, url, params );
            Request.Builder builder = new Request.Builder()
                    .url( url );
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    builder.addHeader( key, header.get( key ) );
                }
            }
            request = builder.build();
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry  : params.entrySet()) {
                    // Entries with a null value are left out of the form rather than sent.
                    if (entry.getValue() != null) {
                        formBuilder.add( entry.getKey(), entry.getValue() );
                    }
                }
            }
            FormBody formBody = formBuilder.build();

            Request.Builder builder = new Request.Builder()
                    .url( url )
                    .post( formBody );
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    builder.addHeader( key, header.get( key ) );
                }
            }
            request = builder.build();
        }

        okHttpClient.newCall( request ).enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Map<String, Object> error = new HashMap<>();
                error.put("key_call", call);
                error.put("key_exception", e);
                // callback is used without a null check, so a caller must always pass one.
                callback.onFailure( error );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Successful (2xx) responses reach onSuccess; other statuses close the response
                // and reach onFailure.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it; it can be consumed
                    // only once, so handleResponse and onSuccess both receive this same string.
                    String rawResponse = response.body().string();

                    handleResponse( responseKey,rawResponse );

                    callback.onSuccess( rawResponse );
                } else {
                    response.close();
                    Map<String, Object> error = new HashMap<>();
                    error.put("key_call", call);
                    error.put("key_exception", new IOException("HTTP " + response.code()));
                    callback.onFailure( error );
                }
            }
        } );
    }


    /**
     * Allows 20 seconds to connect and 10 seconds between reads; the write timeout stays at
     * OkHttp's default.
     */
    private OkHttpClient createClient() {

        return new OkHttpClient.Builder()
                .connectTimeout( 20, TimeUnit.SECONDS )
                .readTimeout( 10, TimeUnit.SECONDS )
                .build();
    }

}
