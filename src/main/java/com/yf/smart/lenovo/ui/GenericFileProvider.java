/*
 * Exposes FileProvider under an app-specific subclass without adding any behaviour.
 */
package com.yf.smart.lenovo.ui;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
