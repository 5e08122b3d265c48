// Stand-in for the AMap 3D map SDK's com.amap.api.maps.TextureMapView (drawn through a
// TextureView in the SDK): here the same plain view as MapView.
package com.amap.api.maps;

import android.content.Context;

public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }
}
