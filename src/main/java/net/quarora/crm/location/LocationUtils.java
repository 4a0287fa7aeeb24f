/*
 * Holds shared location constants: the coordinate-system type strings named in the comment below,
 * and a fixed five-value float table, EARTH_WEIGHT.
 */
package net.quarora.crm.location;

public class LocationUtils {

    // 百度使用的坐标系 有百度经纬度坐标系（bd09ll）和百度墨卡托坐标系（bd09）
    // gcj02指国测局加密坐标系
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_BD09MC = "bd09";
    public static final String CoorType_GCJ02 = "gcj02";


    public static float[] EARTH_WEIGHT = new float[]{0.1f, 0.2f, 0.4f, 0.6f, 0.8f};

}
