/*
 * Shared helper that fetches a device's sport data from the server and prepares it for charts.
 * fetchSportData queries ServerApi, checks the response code and payload, parses the bytes with
 * SportDataParser and reports through EpoCallback. The other methods turn parsed records into
 * chart series: positive heart rates, paces in seconds per kilometre from GPS speed or per-minute
 * steps, and map track points with duplicates removed and coordinates shifted inside China.
 */
package com.yf.smart.lenovo.sportrepo;

import android.content.Context;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.parse.SportDataParser;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.smart.lenovo.data.models.LocusBean;
import com.yf.smart.lenovo.data.models.SportDataResult;
import com.yf.smart.lenovo.data.models.StepBean;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.gps.epo.net.EpoCallback;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.CoordinateTransform;

import java.util.ArrayList;
import java.util.List;

public class SportDataRepository {

    private static SportDataRepository instance = null;

    /**
     * Created lazily on first call; the null check is repeated inside the lock before creating.
     */
    public static SportDataRepository getInstance() {
        if (instance == null) {
            synchronized (SportDataRepository.class) {
                if (instance == null) {
                    instance = new SportDataRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Failure codes: 10001 when the server code is not SUCCESS, 10002 when the result is null or
     * empty, 10003 when parsing gives null, and -1 when the request itself fails.
     */
    public void fetchSportData(Context context, String deviceMac, int startTime, int endTime,
                               final EpoCallback<SportDataEntity> callback) {
        ServerApi.getInstance().querySportData(context, deviceMac, startTime, endTime,
                new Callback<SportDataResult>() {

            @Override
            public void onResult(SportDataResult response) {
                if (!response.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    callback.onFailure(10001, "Request server failed code:" + response.getCode());
                    return;
                }

                // The emptiness check is on getResult, while the bytes parsed below come from
                // getSportData.
                if (response.getResult() == null || response.getResult().isEmpty()) {
                    callback.onFailure(10002, "no sportData");
                    return;
                }

                byte[] sportData = response.getSportData();

                SportDataEntity sportDataEntity = SportDataParser.parse(sportData, 0, sportData.length);
                if (sportDataEntity == null) {
                    callback.onFailure(10003, "sportData parse failed");
                    return;
                }

                callback.onSuccess(sportDataEntity);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(-1, msg);
            }
        }, SportDataResult.class);
    }

    /**
     * Flattens the rate arrays of all entries in order, dropping zeros; returns null for a null or
     * empty input and also when fewer than two positive rates remain, so callers get either null
     * or two or more rates.
     */
    public List<Integer> getHeartRates(List<FrequencyEntity> frequencyEntityList) {
        if (frequencyEntityList == null || frequencyEntityList.size() == 0) {
            return null;
        }

        List<Integer> heartRates = new ArrayList<>();
        for (FrequencyEntity entity : frequencyEntityList) {
            for (int i = 0; i < entity.getRates().length; i++) {
                // Masking with 0xff reads each value as 0 to 255, so a stored byte -56 counts as
                // 200 instead of being dropped as non-positive.
                int rate = entity.getRates()[i] & 0xff;
                if (rate > 0) {
                    heartRates.add(rate);
                }
            }
        }

        if (heartRates.size() < 2) {
            heartRates = null;
        }
        return heartRates;
    }

    /**
     * 通过速度转换为配速
     */
    public static ArrayList<Float> calculatePaces(List<GpsItemEntity> gpsItemEntityList) {
        ArrayList<Float> paces = new ArrayList<>();

        for (int i = 0; i < gpsItemEntityList.size(); i++) {
            GpsItemEntity entity = gpsItemEntityList.get(i);
            float speed = entity.getSpeedInMeterPerSecond();
            // Taking the speed as metres per second, dividing by 1000 gives kilometres per second,
            // so 1/speed is seconds per kilometre: 4 m/s gives 0.004 and a pace of 250.
            speed /= 1000f;
            // 除以0时会得到无限大小的值,这里把它赋值为Integer.MAX_VALUE
            float value = speed == 0 ? Integer.MAX_VALUE : 1.0f / speed;
            paces.add(value);
        }
        return paces;
    }

    /**
     * 计算跑步图表配速
     */
    public static ArrayList<Float> calculateStepPaces(List<StepBean> stepBeanList, short pace) {
        ArrayList<Float> paces = new ArrayList<>();

        for (int i = 0; i < stepBeanList.size(); i++) {
            // Centimetres covered in that minute, from its step count and the pace argument.
            float distance = W4Parser.getDistanceInCmOfMinuteStep(
                    stepBeanList.get(i).getStep(), pace);
            // Centimetres per minute to kilometres per second: 15000 cm gives 0.0025 and, after
            // the inversion below, 400 seconds per kilometre.
            float f = (distance / 100f / 1000f / 60f);
            // A minute with no distance gets Integer.MAX_VALUE, the same value calculatePaces uses
            // for zero speed.
            f = f == 0 ? Integer.MAX_VALUE : 1 / f;
            paces.add(f);
        }

        return paces;
    }

    /**
     * 将gps定位数据转化为轨迹图数据类
     *
     * @param gpsItemEntityList gps定位数据实体列表
     * @return 轨迹图数据类列表
     */
    public List<LocusBean> toLocusBeans(List<GpsItemEntity> gpsItemEntityList) {
        // Fewer than three points gives null, not an empty list.
        if (gpsItemEntityList == null || gpsItemEntityList.size() < 3) {
            return null;
        }

        List<GpsItemEntity> gpsList = removeDuplicates(gpsItemEntityList);
        List<LocusBean> locusBeans = new ArrayList<>();
        for (GpsItemEntity entity : gpsList) {
            // Points inside China are converted from WGS-84 to GCJ-02; points outside keep their
            // raw coordinates.
            boolean hybrid = CoordinateTransform.isInChina(entity.getLatitudeInDegree(),
                     entity.getLongitudeInDegree());
            double lat = entity.getLatitudeInDegree();
            double lng = entity.getLongitudeInDegree();
            if (hybrid) {
                CoordinateTransform.LatLng latLng = CoordinateTransform
                        .wgs84ToGcj02(entity.getLatitudeInDegree(), entity.getLongitudeInDegree());
                lat = latLng.getLat();
                lng = latLng.getLng();
            }
            LocusBean locusBean = new LocusBean();
            locusBean.setLongitude((float) lng);
            locusBean.setLatitude((float) lat);
            locusBean.setAltitude((float) entity.getAltitudeInMeter());
            // The accuracy value is stored in the angel field.
            locusBean.setAngel(entity.getAccuracyInMeter());
            locusBean.setDistanceInMeter(entity.getDistanceInMeter());
            locusBean.setSpeed(entity.getSpeedInMeterPerSecond());
            locusBean.setSeconds(entity.getTimestampInSecond());
            locusBeans.add(locusBean);
        }

        return locusBeans;
    }

    // Copy of the list without repeated entries, keeping the first occurrence.
    private List<GpsItemEntity> removeDuplicates(List<GpsItemEntity> list) {
        if (list == null) {
            return null;
        }

        List<GpsItemEntity> newList = new ArrayList<>();
        for (GpsItemEntity entity : list) {
            // contains relies on GpsItemEntity.equals and scans the new list each time, so work
            // grows with the square of the point count.
            if (!newList.contains(entity)) {
                newList.add(entity);
            }
        }
        return newList;
    }
}
