/*
 * Stand-in for the networking library whose package is com.androidnetworking. No registry here
 * serves that library, so this folder holds a small working replacement with only the members the
 * app calls: AndroidNetworking.post(url) starts a form POST request.
 */
package com.androidnetworking;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest post(String url) {
        return new ANRequest(url);
    }
}
