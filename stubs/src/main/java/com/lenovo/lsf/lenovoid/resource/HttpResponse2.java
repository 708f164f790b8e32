/* Stand-in for the sign-in service's client (see AccountRequest): status and body of a reply. */
package com.lenovo.lsf.lenovoid.resource;

public class HttpResponse2 {
    public final int statusCode;
    private final String body;

    HttpResponse2(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
