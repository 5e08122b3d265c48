/*
 * Exposes the EPO API as a lazily created singleton: getInstance returns one EpoDataModelImpl,
 * created when the holder class is first loaded, and the abstract methods cover initialisation,
 * leap seconds, updating and building update plans.
 */
package com.yf.smart.lenovo.gps.epo;

import android.content.Context;

import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.gps.epo.bean.EpoUpdatePlan;
import com.yf.smart.lenovo.gps.epo.model.EpoDataModelImpl;
import com.yf.smart.lenovo.gps.epo.net.EpoCallback;

public abstract class EpoManager {

    public static EpoManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public abstract void init(Context ctx);

    public abstract int getLeapSeconds();

    public abstract void update(EpoCallback<Boolean> callback);


    public abstract EpoUpdatePlan getEpo(EpoFragmentDataEntity epoFragmentDataEntity);

    /**
     * The holder class loads on the first getInstance call, which makes creation lazy and
     * thread-safe without locking.
     */
    private static class InstanceHolder{
        static final EpoManager INSTANCE = new EpoDataModelImpl();
    }
}
