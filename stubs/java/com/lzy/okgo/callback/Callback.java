// Stand-in for the OkGo HTTP library (not served by any registry here): requests handed on to okhttp3.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Turns the HTTP response into the body value (called on the background thread). */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
