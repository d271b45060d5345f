// Stand-in for the OkGo HTTP library (not served by any registry here): requests handed on to okhttp3.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/** A GET (params in the query string) or POST (params form-encoded) request. */
public class Request<T> {
    private final String method;
    private final String url;
    private final HttpParams params = new HttpParams();
    private final okhttp3.Headers.Builder headers = new okhttp3.Headers.Builder();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Request<T> params(HttpParams more) {
        params.values.putAll(more.values);
        return this;
    }

    public Request<T> headers(String name, String value) {
        headers.set(name, value);
        return this;
    }

    /** Runs the request on a background thread; the callback is called on the main looper. */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> result;
                try {
                    okhttp3.Response response = call();
                    try {
                        if (response.isSuccessful()) {
                            result = Response.success(callback.convertResponse(response), response.message());
                        } else {
                            result = Response.error("HTTP " + response.code() + " " + response.message());
                        }
                    } finally {
                        response.close();
                    }
                } catch (Throwable e) {
                    result = Response.error(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                final Response<T> delivered = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only onSuccess or onError is called here; OkGo's own callbacks also get
                        // onStart before the request and onFinish after either outcome.
                        if (delivered.isSuccessful()) {
                            callback.onSuccess(delivered);
                        } else {
                            callback.onError(delivered);
                        }
                    }
                });
            }
        }, "OkGo " + method + " " + url).start();
    }

    private okhttp3.Response call() throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(headers.build());
        if ("GET".equals(method)) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.values.entrySet()) {
                u.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(u.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.values.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            builder.url(url).post(form.build());
        }
        okhttp3.Request request = builder.build();
        int retries = OkGo.getInstance().getRetryCount();
        for (int attempt = 0; ; attempt++) {
            try {
                return OkGo.getInstance().getOkHttpClient().newCall(request).execute();
            } catch (IOException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }
}
