/* Stand-in (see com.androidnetworking.AndroidNetworking): the request priority the app passes. */
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
