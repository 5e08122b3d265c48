/*
 * Hands out a VersionComparer through its single getter for any implementer.
 */
package com.yf.smart.lenovo.util;

import com.yf.gattlib.util.VersionComparer;

public interface ProfileProvider {

    VersionComparer getUserProfile();
}
