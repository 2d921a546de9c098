/* Stand-in (see com.androidnetworking.AndroidNetworking): a failed request (network, HTTP or reply). */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
