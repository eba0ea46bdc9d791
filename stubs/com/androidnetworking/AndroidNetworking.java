// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves.
// Only the members the app calls: real HTTP GETs off the main thread, replies on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** Requests with this tag that have not delivered their reply yet never deliver it. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
