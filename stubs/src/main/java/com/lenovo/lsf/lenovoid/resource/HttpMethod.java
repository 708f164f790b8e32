/* Stand-in for the sign-in service's client (see AccountRequest): the request methods it sends. */
package com.lenovo.lsf.lenovoid.resource;

public enum HttpMethod {
    GET, POST
}
