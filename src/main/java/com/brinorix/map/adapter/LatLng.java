/*
 * Mutable latitude/longitude pair passed between the neutral API and the converters, parcelable so
 * it can travel in a Bundle. The no-argument constructor leaves both values at 0.
 */
package com.brinorix.map.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLng implements Parcelable {

    public double latitude;  //纬度
    public double longitude;  //经度

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };


    protected LatLng(Parcel parcel) {
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
    }

    @Override
    public String toString() {
        // For example latitude 1.5 and longitude 2.0 print as [1.5, 2.0].
        return "[" + latitude + ", " + longitude + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes latitude then longitude; the Parcel constructor reads in the same order, so both must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }
}
