// Stand-in for the closed P2P connection engine, which cannot be had: only what the wrapper calls.
package com.zenvivio.m2m;

public class ErrorObject {
    public int error_code;
    public String errorMessage;
}
