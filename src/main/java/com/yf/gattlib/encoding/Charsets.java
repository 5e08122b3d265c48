/*
 * Holds one shared UTF-8 Charset constant, looked up once when the class loads.
 */
package com.yf.gattlib.encoding;

import java.nio.charset.Charset;

public final class Charsets {
	
	public static final Charset UTF8 = Charset.forName("UTF-8");
	
}
