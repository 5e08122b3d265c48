/*
 * Declares an empty public class with no fields or methods.
 */
package com.yf.lib.stub;

public class Stub {

}
