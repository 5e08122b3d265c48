/*
 * Carries an activity id and a happen date string, both public and set by the constructor.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class ActivityDataChangedEvent extends Stub {
    public int activityId;
    public String happenDate;
    public ActivityDataChangedEvent(int activityId, String happenDate){
        this.activityId = activityId;
        this.happenDate=happenDate;
    }
}
