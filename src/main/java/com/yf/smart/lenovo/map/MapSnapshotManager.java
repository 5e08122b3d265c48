/*
 * Makes and caches map snapshot images of a point, one at a time through a single shared map view.
 * `requestSnapshot` returns a cached file if one exists. Otherwise it converts the coordinates and
 * starts a background task. That task waits until a map view is set and no capture is running,
 * then claims the turn. On the main thread the map is cleared, centred at zoom 13 with a marker,
 * and captured. The bitmap goes to the callback and is saved to the cache before the turn is
 * released for the next waiter.
 */
package com.yf.smart.lenovo.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.CoordinateTransform;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.brinorix.map.MapDelegate;
import com.brinorix.map.adapter.GoogleMapDelegate;
import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MarkerOptions;

import java.io.File;

public class MapSnapshotManager {

    private Context context;
    /**
     * The monitor guarding `busy`, and the object waiters sleep on.
     */
    private Object lock = new Object();
    /**
     * True only until the first capture. The first screenshot is delayed 800 ms so the map can
     * render; later ones are taken at once.
     */
    private boolean ready = true;
    /**
     * Set while one capture owns the map view, from `waitForTurn` until the screenshot callback.
     */
    private boolean busy = false;

    private static MapSnapshotManager instance;

    private MapDelegate mapView;

    /**
     * Double-checked creation of the singleton under the class lock.
     */
    public static MapSnapshotManager getInstance() {
        if (instance == null) {
            synchronized (MapSnapshotManager.class) {
                if (instance == null) {
                    instance = new MapSnapshotManager();
                }
            }
        }
        return instance;
    }

    private MapSnapshotManager() {
    }

    private boolean isMapReady() {
        boolean ready = mapView != null;
        return ready;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Setting the view does not notify waiters; blocked tasks notice it on their next one-second
     * wake-up.
     */
    public void setMapView(MapDelegate mapView) {
        this.mapView = mapView;
    }

    /**
     * Blocks the calling background thread until a map view exists and no capture is running. The
     * timed wait means a view set later is found within about one second. Interrupts are logged
     * and the loop keeps waiting.
     */
    private void waitForTurn() {
        synchronized (lock) {
            while (!isMapReady() || busy) {
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            busy = true;
        }
    }

    /**
     * Only one waiter is woken, which is enough because only one capture can hold the turn.
     */
    private void releaseTurn() {
        synchronized (lock) {
            busy = false;
            lock.notify();
        }
    }

    /**
     * Runs on the main thread from `onPostExecute`, so the map calls and the delayed handler share
     * the UI thread. The caller must already hold the turn, which the screenshot callback
     * releases.
     */
    private void captureSnapshot(final String path, LatLng latlng, final BitmapCallback callback) {
        mapView.clear();
        mapView.moveCamera(CameraPosition.builder().setZoom(13.0F).setTarget(latlng).build());
        mapView.addMarker(new MarkerOptions()
                .setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_location))
                .setPosition(latlng));
        if (ready) {
            ready = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapView.takeScreenshot(new MapDelegate.ScreenshotListener() {
                        @Override
                        public void onScreenshot(Bitmap bitmap, int totalTime) {
                            callback.onBitmap(bitmap);
                            saveSnapshot(path, bitmap);
                            releaseTurn();
                        }
                    });
                }
            }, 800);
        } else {
            mapView.takeScreenshot(new MapDelegate.ScreenshotListener() {
                @Override
                public void onScreenshot(Bitmap bitmap, int totalTime) {
                    callback.onBitmap(bitmap);
                    saveSnapshot(path, bitmap);
                    releaseTurn();
                }
            });
        }
    }

    /**
     * The path is a cache key, not a file path. A cache hit calls back at once on the caller's
     * thread; a miss calls back later from the screenshot listener.
     */
    public void requestSnapshot(String path, double latitude, double longitude, BitmapCallback callback) {
        Bitmap bitmap = loadSnapshot(path);
        if (bitmap != null) {
            callback.onBitmap(bitmap);
        } else {
            LatLng latlng = toMapLocation(latitude, longitude);
            new SnapshotTask(path, latlng, callback).execute();
        }
    }

    /**
     * Converts WGS84 to GCJ-02 only for a Google map delegate and a point inside China. Otherwise,
     * for example with no map view yet or a point outside China, the coordinates pass through
     * unchanged.
     */
    private LatLng toMapLocation(double latitude, double longitude) {
        boolean valid = CoordinateTransform.isInChina(latitude, longitude);
        if (mapView != null && mapView instanceof GoogleMapDelegate && valid) {
            CoordinateTransform.LatLng latlng = CoordinateTransform.wgs84ToGcj02(latitude, longitude);
            latitude = latlng.getLat();
            longitude = latlng.getLng();
        }
        return new LatLng(latitude, longitude);
    }

    private void saveSnapshot(String path, Bitmap bitmap) {
        SettingsUtils.saveBitmap(bitmap, getSnapshotPath(path));
    }

    /**
     * Returns null when the file is missing or cannot be decoded, which makes the caller capture a
     * new snapshot.
     */
    private Bitmap loadSnapshot(String path) {
        File file = new File(getSnapshotPath(path));
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * For example, key "42" maps to snapshot_42.jpg in the app's external Pictures directory when
     * storage is mounted, and in the internal files directory otherwise.
     */
    private String getSnapshotPath(String path) {
        String snapshotPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            snapshotPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator
                    + "snapshot_" + path + ".jpg";
        } else {
            snapshotPath = context.getFilesDir().getPath() + File.separator + "snapshot_" + path + ".jpg";
        }
        return snapshotPath;
    }

    /**
     * Moves the blocking wait off the main thread, then captures on the main thread in
     * `onPostExecute`.
     */
    class SnapshotTask extends AsyncTask<String, Integer, Boolean> {

        private String path;
        private LatLng location;
        private BitmapCallback callback;

        SnapshotTask(String path, LatLng latlng, BitmapCallback callback) {
            this.path = path;
            this.location = latlng;
            this.callback = callback;
        }

        /**
         * Always returns true; the result only carries the completed wait into `onPostExecute`.
         */
        @Override
        protected Boolean doInBackground(String... arg0) {
            waitForTurn();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSnapshotReady(result);
        }

        protected void onSnapshotReady(Boolean result) {
            super.onPostExecute(result);
            captureSnapshot(path, location, callback);
        }
    }
}
