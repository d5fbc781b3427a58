package com.facebook;

/** Stand-in for the Facebook SDK's GraphRequest: only its Callback, the answer to a Graph API request. */
public class GraphRequest {
    private GraphRequest() {}

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
