/*
 * Enumerates the supported band models, each holding a BLE key string, display name, label, icon
 * drawable, alias array and description string resource. fromBleName maps a key produced by
 * DeviceModelUtil.toModelKey back to an entry, returning the NULL sentinel when nothing matches,
 * so callers get a non-null model.
 */
package com.yf.smart.lenovo.sync;

import com.yf.smart.lenovo.R;

import java.io.Serializable;

public enum DeviceModel implements Serializable
{

    /**
     * Sentinel returned when a key matches no model; its key "NULL" is one toModelKey never
     * produces.
     */
    NULL("NULL", "null", "null", 0, new String[]{"null"}, 0),

    /**
     * Icons and descriptions are shared between models, so the drawable alone cannot tell models
     * apart.
     */
    NOW("BN01L02_Now", "Now", "Now", R.drawable.device_now, new String[]{"Now"},R.string.description_now),

    G02("BN01L02_G02", "G02", "G02", R.drawable.device_now, new String[]{"G02"},R.string.description_now),

    G03("BN01SH02_G03", "G03", "G03", R.drawable.device_now2, new String[]{"G03"},R.string.description_now),

    NOW2("BN01SH02_Now2", "Now2", "Now2", R.drawable.device_now2, new String[]{"Now2"},R.string.description_now),

    SO2("BN01SH02_SO2", "AMIR SO2", "AMIR SO2", R.drawable.device_now2, new String[]{"SO2"},R.string.description_now),

    B08("WN08B08", "W02", "W02", R.drawable.device_tommy2, new String[]{"B08"},R.string.description_tommy2),

    XH3("WN02B01", "XH3", "XH3", R.drawable.device_xh3, new String[]{"XH3"},R.string.description_tommy),

    JOROTO_NOW2("BN01SH02_Joroto_Now2", "M3S", "M3S", R.drawable.device_now2, new String[]{"M3S"},R.string.description_now),

    G10("WN02B01_G10", "G10", "G10", R.drawable.device_g10, new String[]{"G10"},R.string.description_now),

    XH3S("WN02B01_XH3S", "W5", "W5", R.drawable.device_xh3s, new String[]{"W5"},R.string.description_tommy),

    WD03("WN02B01_WD03", "WD03", "WD03", R.drawable.device_wd03, new String[]{"WD03"},R.string.description_tommy);

    /**
     * The first constructor argument is the key fromBleName compares against.
     */
    private String bleName;
    private String displayName;
    private String label;
    private int iconRes;
    private String[] aliases;
    private int descriptionRes;

    DeviceModel(String bleName, String displayName, String label, int iconRes, String[] alias, int descriptionRes)
    {

        this.bleName = bleName;
        this.displayName = displayName;
        this.label = label;
        this.iconRes = iconRes;
        this.aliases = alias;
        this.descriptionRes = descriptionRes;
    }

    public String getBleName()
    {
        return bleName;
    }

    /**
     * Linear scan with case-sensitive equals, first match wins. A null or empty key matches
     * nothing and returns NULL; "WN02B01" returns XH3, and so does any name toModelKey maps to
     * that key, such as "Kivalo".
     */
    public static DeviceModel fromBleName(String bleName)
    {
        for (DeviceModel deviceModel : DeviceModel.values()) {
            if (deviceModel.getBleName().equals(bleName)) {
                return deviceModel;
            }
        }
        return NULL;
    }

    public String getLabel()
    {
        return label;
    }

    public int getIconRes()
    {
        return iconRes;
    }
}
