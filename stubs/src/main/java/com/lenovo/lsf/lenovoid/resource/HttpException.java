/* Stand-in for the sign-in service's client (see AccountRequest): a request that got no reply. */
package com.lenovo.lsf.lenovoid.resource;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
