// Stand-in for OkGo 3 (com.lzy.okgo): the GET file download the conversion screens start.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public final class OkGo {
    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
