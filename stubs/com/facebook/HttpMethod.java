/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the graph request's HTTP method. */
package com.facebook;

public enum HttpMethod {
    GET
}
