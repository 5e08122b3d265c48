/*
 * Per-provider lifecycle forwarding; both implementations need setView before other calls, and
 * getMapAsync supplies a MapDelegate.
 */
package com.brinorix.map;

import android.os.Bundle;
import android.view.View;

public interface MapLifecycle {
    void setView(View view);
    void getMapAsync(MapReadyCallback readyCallback);

    void onResume();
    void onCreate(Bundle bundle);
    void onPause();
    void onSaveInstanceState(Bundle bundle);
    void onStart();
    void onDestroy();
    void onLowMemory();
}
