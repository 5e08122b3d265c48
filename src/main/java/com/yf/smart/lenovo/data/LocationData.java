/*
 * Accumulates a running distance and a current speed from a stream of fixes. addLocation filters
 * each fix with isLocationValid, moves the previous latest fix into mLastLocation, then updates
 * speed and distance from that pair.
 */
package com.yf.smart.lenovo.data;

import android.location.Location;

public class LocationData {

	private Location mLatestLocation;
	private Location mLastLocation;

	private float mRealTimeSpeed = 0;
	private float mDistance = 0;

	public boolean addLocation(final Location loc) {
		if (!isLocationValid(loc)) {
			return false;
		}

		// Passing the same Location object again changes nothing; on the first valid fix both
		// references point to it, so the distance added is 0 and any speed comes only from the
		// fix's own speed value.
		if (mLatestLocation != loc) {
			mLastLocation = (mLatestLocation == null ? loc : mLatestLocation);
			mLatestLocation = loc;

			calculateSpeed();
			calculateDistance();
		}

		return true;
	}

	public float getDistance() {
		return mDistance;
	}

	public float getRealTimeSpeed() {
		return mRealTimeSpeed;
	}
	
	public float getRealTimeDirection() {
		return mLatestLocation != null ? mLatestLocation.getBearing() : 0;
	}
	
	public static boolean isLocationValid(Location loc) {
        if (loc == null) {
            return false;
        }

        // Fixes with accuracy worse than 80 m are rejected, and so are positions out of range or
        // at 0/0 (no fix).
        if (loc.getAccuracy() > 80) {
            return false;
        } else {
            double locLatitudeFloat = loc.getLatitude();
            double locLongitudeFloat = loc.getLongitude();
            if (Math.abs(locLatitudeFloat) <= 90 && Math.abs(locLongitudeFloat) <= 180
                    && (locLatitudeFloat != 0 || locLongitudeFloat != 0)) {
                return true;
            }
        }
        return false;
    }
	
    private void calculateSpeed() {
        // 优先使用Android GPS系统直接提供的速度信息
        // 只有在GPS信号良好的状况下才使用该速度信息
        if (mLatestLocation.hasSpeed() && (30 >= mLatestLocation.getAccuracy())) {
            // 使用Android GPS系统直接提供的速度信息
            mRealTimeSpeed = mLatestLocation.getSpeed();
        } else {
            // 如果系统GPS无速度数据，则使用计算的速度
            long delta_millis = mLatestLocation.getTime() - mLastLocation.getTime();
            // Integer division drops the remainder: 50 m over 2500 ms gives 2 s and 25 m/s, and
            // fixes less than 1000 ms apart leave the previous speed in place.
            long delta_seconds = delta_millis / 1000;
            if (delta_seconds > 0) {
                mRealTimeSpeed = mLatestLocation.distanceTo(mLastLocation) / delta_seconds;
            }
        }
    }
    
    private void calculateDistance() {
        mDistance += mLatestLocation.distanceTo(mLastLocation);
    }
}
