/*
 * Stores location fixes in the per-user table_location table and tracks sending through an
 * is_submit flag. saveLocation writes a row, getUnsubmitLocations returns the rows still flagged 0
 * in timestamp order, and markSubmitted sets the flag to 1 for a timestamp range, so sent rows are
 * marked by the range they cover.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.smart.lenovo.data.models.LocationModel;

import java.util.ArrayList;
import java.util.List;

public class LocationDBUtil implements TableKey {

    private final String TAG = "LocationDBUtil";
    private ContentResolver contentResolver;
    /**
     * One model is reused for every save; set overwrites its fields on each call before they are
     * written out.
     */
    private LocationModel savingModel = new LocationModel();
    public LocationDBUtil(Context context) {
        contentResolver = context.getContentResolver();
    }

    private Uri getUri() {
        Uri uri = UriHelper.getUserTable("table_location");
        return uri;
    }

    public void saveLocation(long start, long end, double longitude, double latitude,
                             double altitude, float accuracy, float speed, boolean isSubmit) {
        // set takes latitude before longitude, the reverse of this method's parameter order.
        savingModel.set(start, end, latitude, longitude, altitude, speed, accuracy);
        savingModel.setIsSubmit(isSubmit);
        ContentValues contentValues = new ContentValues();
        savingModel.writeTo(contentValues);
        contentResolver.insert(getUri(), contentValues);

    }

    public List<LocationModel> getUnsubmitLocations(){
        List<LocationModel> locations = new ArrayList<>();
        // rows with is_submit = 0, ordered by timestamp
        Cursor query = contentResolver.query(getUri(), null, "is_submit=?", new String[]{"0"}, "timestamp asc");

        if (null != query) {
            try {
                while (query.moveToNext()) {
                    LocationModel locationModel = new LocationModel();
                    locationModel.read(query);
                    locations.add(locationModel);
                }
            } finally {
                query.close();
            }
        }

        return locations;
    }

    public void markSubmitted(long start, long end) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_submit", 1);
        // BETWEEN is inclusive, so rows stamped exactly at start or end are marked too.
        contentResolver.update(getUri(), contentValues, "timestamp between ? and ?", new String[]{start + "", end + ""});
    }

    public LocationModel getNearestPoint(long start, long end) {
        // The limit is appended to the sort order, so the query asks only for the earliest row in
        // the range; when none matches, an empty LocationModel is returned, never null.
        Cursor query = contentResolver.query(getUri(), null, "timestamp between ? and ?", new String[]{start + "", end + ""}, "timestamp asc" + " limit 1");
        LocationModel locationModel = new LocationModel();
        if (null != query) {
            try {
                if (query.moveToNext()) {

                    locationModel.read(query);
                }
            } finally {
                query.close();
            }
        }
        return locationModel;
    }

}
