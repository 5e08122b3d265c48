/*
 * Declares DailyTargetModel, a class with no fields or methods.
 */
package com.yf.gattlib.db.daliy.modes;

public class DailyTargetModel {
}
