/*
 * Maps a firmware version string to a product model by the integer before its first dot. The
 * switch lists the same numbers as the enum constants' codes rather than reading the field, so
 * adding a model means updating both.
 */
package com.yf.gattlib.util;

public class ProductLookup {

    public enum ProductModel {
        None(0),
        Public_Now(1),
        Public_Now2(2),
        Public_XH2(3),
        Public_XH3(4),
        Lenovo_G02(11),
        Lenovo_G03(12),
        AMIR_Now2(13),
        Lenovo_XH3(44),
        Kivalo_XH3(54),
        Yijian_XH3(64),
        Joroto_Now2(72),

        Lenovo_XH3S(45),
        Lenovo_G10(46),
        Lenovo_WD03(47);

        private int code;

        ProductModel(int code){
            this.code = code;
        }
    }


    /**
     * E.g. "44.1.07" yields 44 and Lenovo_XH3. A null string, one without a dot or one with a
     * non-numeric prefix throws inside the try, leaves code at 0 and returns None, as does any
     * unlisted number.
     */
    public static ProductModel fromCode(String fwVersion){
        int code = 0;
        try {
            code = Integer.parseInt(fwVersion.substring(0, fwVersion.indexOf(".")).trim());
        }catch (Exception e){
        }
        switch (code){
            case 1:
                return ProductModel.Public_Now;
            case 3:
                return ProductModel.Public_XH2;
            case 2:
                return ProductModel.Public_Now2;
            case 4:
                return ProductModel.Public_XH3;
            case 11:
                return ProductModel.Lenovo_G02;
            case 12:
                return ProductModel.Lenovo_G03;
            case 13:
                return ProductModel.AMIR_Now2;
            case 44:
                return ProductModel.Lenovo_XH3;
            case 54:
                return ProductModel.Kivalo_XH3;
            case 64:
                return ProductModel.Yijian_XH3;
            case 72:
                return ProductModel.Joroto_Now2;
            case 45:
                return ProductModel.Lenovo_XH3S;
            case 46:
                return ProductModel.Lenovo_G10;
            case 47:
                return ProductModel.Lenovo_WD03;
            default:
                return ProductModel.None;
        }
    }



}
