/*
 * Declares WatchDialModel, a Serializable class with no fields or methods.
 */
package com.yf.gattlib.dial;

import java.io.Serializable;

public class WatchDialModel implements Serializable {
}
