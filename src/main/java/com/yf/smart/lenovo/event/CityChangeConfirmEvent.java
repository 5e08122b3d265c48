/*
 * Carries a last city name, which the constructor overwrites with its argument.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class CityChangeConfirmEvent extends Stub{
    public String lastCityName = "";
    public CityChangeConfirmEvent(String lastCity){
        this.lastCityName = lastCity;
    }
}
