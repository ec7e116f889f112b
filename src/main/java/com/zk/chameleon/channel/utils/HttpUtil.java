/*
 * Sends POST requests asynchronously through one shared OkHttp client. postByForm encodes the
 * fields as a form, post sends the map as JSON, and postByFormV2 signs the fields before posting
 * them as a form. Every request goes through send, which redirects it to the host named in the
 * zk.server property when that property is set, keeping the path and query.
 */
package com.zk.chameleon.channel.utils;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.ServiceInfo;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous posts; the callback runs on the HTTP client's thread. The system property zk.server
 * (such as http://127.0.0.1:8765) replaces the scheme, host and port of every request.
 */
public class HttpUtil {
    private static final HttpUtil sInstance = new HttpUtil();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves every request, so its connection pool and threads are reused.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpUtil getInstance() {
        return sInstance;
    }

    /**
     * A Map value is sent as its JSON text.
     */
    public void postByForm(String url, Map<String, Object> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // A null value is sent as the text null, the same text the sign was computed over.
            form.add(entry.getKey(), value instanceof Map ? new Gson().toJson(value) : String.valueOf(value));
        }
        send(url, form.build(), callback);
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        send(url, RequestBody.create(JSON, new Gson().toJson(params)), callback);
    }

    public void postByFormV2(String url, Map<String, Object> params, Callback callback) {
        postByForm(url, ServiceInfo.putSignV2(params), callback);
    }

    private void send(String url, RequestBody body, Callback callback) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, both here and for
        // zk.server.
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("zk.server");
        if (server != null) {
            HttpUrl target = HttpUrl.get(server);
            // target.port() is the server's explicit port or its scheme's default, for example 80
            // for http with none given; the path and query are kept.
            httpUrl = httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        }
        mClient.newCall(new Request.Builder().url(httpUrl).post(body).build()).enqueue(callback);
    }
}
