// Stand-in for Fast Android Networking (not served by any registry here): starts GET, form or
// JSON POST and multipart upload requests, and cancels them by tag.
package com.androidnetworking;

public class AndroidNetworking {
    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder("POST", url).multipart();
    }

    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
