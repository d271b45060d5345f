// Stand-in for the OkGo HTTP library (not served by any registry here): requests handed on to okhttp3.
package com.lzy.okgo.model;

/** The outcome of a request: a body on success, a message in both cases. */
public class Response<T> {
    private final boolean successful;
    private final T body;
    private final String message;

    private Response(boolean successful, T body, String message) {
        this.successful = successful;
        this.body = body;
        this.message = message;
    }

    public static <T> Response<T> success(T body, String message) {
        return new Response<>(true, body, message);
    }

    public static <T> Response<T> error(String message) {
        return new Response<>(false, null, message);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
