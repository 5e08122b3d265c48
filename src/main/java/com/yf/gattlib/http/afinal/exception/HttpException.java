/*
 * AfinalException subtype for HTTP failures; it adds only a serialization version.
 */
package com.yf.gattlib.http.afinal.exception;

/**
 * exception the Http
 * 
 */
public class HttpException extends AfinalException {

    private static final long serialVersionUID = 1L;
}
