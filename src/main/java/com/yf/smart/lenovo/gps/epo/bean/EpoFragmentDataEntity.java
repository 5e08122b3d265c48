/*
 * Describes a run of EPO data in six-hour slots: a start slot in GPS time, a slot count, and one
 * nullable CRC per slot. The constructor pads or truncates the CRC list so its size equals the
 * duration, and getIndex, getCrc and setCrc address slots by their offset from the start. sub cuts
 * a window out of a fragment, and add merges an overlapping or adjacent fragment into this one,
 * moving the start, the end and the CRC list together.
 */
package com.yf.smart.lenovo.gps.epo.bean;

import com.yf.smart.lenovo.data.IsGson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * epo 分段数据实体类，每6小时为一个分段
 */
public class EpoFragmentDataEntity extends IsGson implements Serializable, Cloneable {

    private static final String TAG = "EpoFragmentDataEntity";
    /**
     * Slot width in hours. The hour conversions below multiply by a literal 6 rather than by this
     * constant.
     */
    public static final int FRAGMENT_IN_HOUR = 6; //每6小时作为一个区间
    private int gpsTimeInSixHour;//gps时间
    private int durationInSixHour;//持续期
    /**
     * The constructor sizes it to durationInSixHour, and a null entry means no CRC is known for
     * that slot.
     */
    private List<Short> epoDataCrcList;//数据CRC列表

    public EpoFragmentDataEntity(int gpsTimeInSixHour, int durationInSixHour) {
        this(gpsTimeInSixHour, durationInSixHour, null);
    }

    public EpoFragmentDataEntity(int gpsTimeInSixHour, int durationInSixHour, List<Short> epoDataCrcList) {
        this.gpsTimeInSixHour = gpsTimeInSixHour;
        this.durationInSixHour = durationInSixHour;
        // The list is always a new one, so later edits do not change the caller's list. Entries
        // beyond the duration are dropped: 5 CRCs with duration 3 keeps the first 3.
        this.epoDataCrcList = new ArrayList<>();
        if (epoDataCrcList != null) {
            if (epoDataCrcList.size() > durationInSixHour) {
                this.epoDataCrcList.addAll(epoDataCrcList.subList(0, durationInSixHour));
            } else {
                this.epoDataCrcList.addAll(epoDataCrcList);
            }
        }
        //若指定的持续期大于数据crc长度，则将其余设置为空
        for (int size = this.epoDataCrcList.size(); size < durationInSixHour; size++) {
            this.epoDataCrcList.add(null);
        }
    }

    /**
     * 获取GPS小时
     *
     * @return
     */
    public int getGpsHour() {
        // For example, slot 10 gives GPS hour 60.
        return getGpsTimeInSixHour() * 6;
    }

    /**
     * 获取6小时GPS时间
     *
     * @return
     */
    public int getGpsTimeInSixHour() {
        return gpsTimeInSixHour;
    }

    /**
     * 获取结束的GPS小时
     *
     * @return
     */
    public int getEndGpsHour() {
        return getEndGpsTimeInSixHour() * 6;
    }

    /**
     * 获取结束的6小时GPS时间
     *
     * @return
     */
    public int getEndGpsTimeInSixHour() {
        // The end is exclusive: a fragment at slot 10 with duration 4 covers slots 10 to 13 and
        // ends at 14.
        return getGpsTimeInSixHour() + getDurationInSixHour();
    }

    /**
     * 获取6小时GPS时间在数据中的对应index
     *
     * @param gpsHour
     * @return
     */
    public int getIndex(int gpsHour) {
        // The argument is compared in slot units. With start 10 and duration 4, passing 12 gives
        // 2, and passing 14 gives -1.
        if (gpsHour >= gpsTimeInSixHour && gpsHour < getEndGpsTimeInSixHour()) {
            return gpsHour - gpsTimeInSixHour;
        } else {
            return -1;
        }
    }

    /**
     * 获取指定index的CRC值
     *
     * @param index
     * @return
     */
    public Short getCrc(int index) {
        // Returns null both for an index out of range and for a slot with no CRC, so callers
        // cannot tell the two apart.
        if ((epoDataCrcList != null) && (index >= 0) && index < epoDataCrcList.size()) {
            return epoDataCrcList.get(index);
        } else {
            return null;
        }
    }

    /**
     * 设置指定index的CRC值
     *
     * @param index 指定的index
     * @param crc   crc值
     */
    public void setCrc(int index, Short crc) {
        // An out-of-range index is ignored silently, and the list never grows here.
        if ((epoDataCrcList != null) && (index >= 0) && index < epoDataCrcList.size()) {
            epoDataCrcList.set(index, crc);
        }
    }

    /**
     * 获取CRC列表
     *
     * @return
     */
    public List<Short> getCrcList() {
        return epoDataCrcList;
    }

    /**
     * 子集
     *
     * @param startIndex 子集开始的index
     * @param length     子集大小
     * @return
     */
    public EpoFragmentDataEntity sub(int startIndex, int length) {
        EpoFragmentDataEntity subEntity = null;
        // Rejects a window that starts below 0, is empty, or reaches past the duration. With
        // duration 4, start 1 and length 3 is allowed, but start 2 and length 3 is not.
        if ((startIndex < 0) || length <= 0 || (startIndex + length) > durationInSixHour) {
            return null;
        }
        subEntity = new EpoFragmentDataEntity(this.gpsTimeInSixHour + startIndex, length);
        if (epoDataCrcList != null) {
            // The CRCs are shared as a subList view, so setCrc on the sub entity writes through to
            // this entity's list.
            subEntity.epoDataCrcList = epoDataCrcList.subList(startIndex, startIndex + length);
        }
        return subEntity;
    }

    /**
     * 获取持续期对应的小时
     *
     * @return
     */
    public int getDurationInHour() {
        return durationInSixHour * 6;
    }

    /**
     * 获取持续期对应的6小时
     *
     * @return
     */
    public int getDurationInSixHour() {
        return durationInSixHour;
    }

    /**
     * 是否相交
     *
     * @param target 待比较的目标对象
     * @return
     */
    public boolean intersect(EpoFragmentDataEntity target) {
        // A half-open overlap test: ranges that only touch, such as 10..14 and 14..16, do not
        // intersect.
        return getGpsTimeInSixHour() < target.getEndGpsTimeInSixHour()
                && target.getGpsTimeInSixHour() < getEndGpsTimeInSixHour();
    }

    /**
     * 是否合法
     *
     * @return
     */
    public boolean isValid() {
        boolean isValid = true;
        if (durationInSixHour != epoDataCrcList.size()) {

        }
        // Only the start slot and duration are checked, so a start slot of 0 counts as invalid.
        isValid = (gpsTimeInSixHour > 0
                && durationInSixHour > 0
        );
        return isValid;
    }


    /**
     * 仅仅相交或者相连在一起才能作合并。
     *
     * @param target
     */
    public void add(EpoFragmentDataEntity target) {
        if (target == null || !target.isValid()) {
            return;
        }
        // If this fragment is invalid, or the target starts after this end with a gap, this
        // becomes a copy of the target instead of a merge. For example, this 10..14 with target
        // 16..18 leaves this as 16..18.
        if ((!isValid() && target.isValid()) || (target.getGpsTimeInSixHour() > getEndGpsTimeInSixHour())) {
            this.gpsTimeInSixHour = target.gpsTimeInSixHour;
            this.durationInSixHour = target.durationInSixHour;
            if (target.epoDataCrcList != null) {
                this.epoDataCrcList = new ArrayList<>(target.epoDataCrcList);
            }
            return;
        }
        //this和target相交
        if ((target.getGpsTimeInSixHour() >= getGpsTimeInSixHour()) && (target.getGpsTimeInSixHour() <= getEndGpsTimeInSixHour())) {
            // The target starts inside this fragment or exactly at its end, so only its tail can
            // extend it. Example: this 10..14 and target 12..17 give interval 3 and pos 2. Target
            // CRCs from index 2 (slots 14 to 16) are appended, and duration grows from 4 to 7.
            int interval = target.getEndGpsTimeInSixHour() - getEndGpsTimeInSixHour();
            if (interval > 0) {
                int pos = getEndGpsTimeInSixHour() - target.getGpsTimeInSixHour();
                epoDataCrcList.addAll(target.epoDataCrcList.subList(pos, target.epoDataCrcList.size()));
                durationInSixHour += interval;//标识已经新增了interval长度的数据
            }
        }
        //target和this相交
        else if ((getGpsTimeInSixHour() >= target.getGpsTimeInSixHour()) && (getGpsTimeInSixHour() <= target.getEndGpsTimeInSixHour())) {
            // Example: this 10..14 and target 7..16 give interval 3. The start moves to 7,
            // duration becomes 7, and target CRCs 0 to 2 go in front.
            int interval = getGpsTimeInSixHour() - target.getGpsTimeInSixHour();
            if (interval > 0) {
                this.gpsTimeInSixHour = target.gpsTimeInSixHour;
                durationInSixHour += interval;
                //将target中靠前的节点插入到this的开头
                epoDataCrcList.addAll(0, target.epoDataCrcList.subList(0, interval));
            }
            // Start and duration were already updated, so the end computed here is still the old
            // 14. In the example, tail is 2 and pos is 7, so target CRCs 7 and 8 are appended and
            // the fragment ends at 16.
            int tail = target.getEndGpsTimeInSixHour() - getEndGpsTimeInSixHour();
            if (tail > 0) {
                int pos = getEndGpsTimeInSixHour() - target.getGpsTimeInSixHour();
                epoDataCrcList.addAll(target.epoDataCrcList.subList(pos, target.epoDataCrcList.size()));
                durationInSixHour += tail;
            }
        }
    }

    @Override
    public Object clone() {
        EpoFragmentDataEntity entity = null;
        try {
            entity = (EpoFragmentDataEntity) super.clone();
            // The CRC list is copied so the clone and the original can be edited independently. If
            // super.clone throws, null is returned.
            entity.epoDataCrcList = new ArrayList<>(epoDataCrcList);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
