/*
 * Holds a list of BongDailyData records under the name labels, with no other state or logic.
 */
package com.yf.smart.lenovo.data.models;

import java.util.List;

public class BongDailyLabelsData {

    private List<BongDailyData> labels;

    public List<BongDailyData> getLabels() {
        return labels;
    }

    public void setLabels(List<BongDailyData> labels) {
        this.labels = labels;
    }
}
