package com.yf.smart.lenovo.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The band's Bluetooth name tells the model, which picks firmware, feedback and pictures. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModelUtilTest {

    @Test
    public void knowsTheModelFromTheBluetoothName() {
        assertEquals(DeviceModel.NOW2, DeviceModelUtil.getModelByName("Now2 3F"));
        assertEquals(DeviceModel.G03, DeviceModelUtil.getModelByName("Lenovo G03 A1"));
        assertEquals(DeviceModel.XH3S, DeviceModelUtil.getModelByName("lenovo w5 77"));
        // "W5" alone is not enough: only the "Lenovo " name is known.
        assertEquals(DeviceModel.NULL, DeviceModelUtil.getModelByName("W5 77"));
        assertEquals(DeviceModel.NULL, DeviceModelUtil.getModelByName(""));
    }
}
