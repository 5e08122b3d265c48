/*
 * Tracks the update of one EPO fragment: its descriptor, the sub-fragments still pending, and a
 * byte buffer sized for the whole fragment.
 */
package com.yf.smart.lenovo.gps.epo.bean;

import com.yf.smart.lenovo.data.CustomGson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更新epo计划表
 */
public class EpoUpdatePlan {
    public EpoFragmentDataEntity epoDesc;//待更新数据
    public List<EpoFragmentDataEntity> notUpdateFragments;//未更新的数据列表
    public byte[] fragmentData;//数据

    @Override
    public String toString() {
        String s1 = "epoDesc:" + epoDesc;
        String s2 = ",notUpdateFragments:" + CustomGson.obtain().toJson(notUpdateFragments);
        return "{" + s1 + s2 + "}";
    }

    //根据EpoFragmentDataEntity生成Plan,默认该Fragment全部都没有更新
    public static EpoUpdatePlan forFragment(EpoFragmentDataEntity fragmentDataEntity) {
        EpoUpdatePlan plan = new EpoUpdatePlan();
        plan.epoDesc = fragmentDataEntity;
        // Allocates 2304 bytes per six-hour slot, so a four-slot fragment gets 9216 bytes.
        plan.fragmentData = new byte[fragmentDataEntity.getDurationInSixHour() * 2304];
        // The same entity object, not a copy, serves as both epoDesc and the only pending
        // fragment.
        plan.notUpdateFragments = new ArrayList<>(Arrays.asList(fragmentDataEntity));
        return plan;
    }
}
