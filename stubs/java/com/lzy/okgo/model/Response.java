// Stand-in for OkGo 3's Response (com.lzy.okgo.model): what a download callback is handed.
package com.lzy.okgo.model;

public final class Response<T> {
    private Response() {
    }

    public static <T> Response<T> success(T body) {
        return new Response<>();
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>();
    }
}
