/*
 * Declares IdModel, a Serializable class with no fields or methods.
 */
package com.yf.gattlib.db.daliy.modes;

import java.io.Serializable;

public class IdModel implements Serializable {

}
