package com.yf.gattlib.device;

import java.util.UUID;

/**
 * The GATT service the watch talks through: the service, the characteristic the phone writes and
 * the one the watch notifies on.
 */
public interface DeviceType {
    UUID getServiceUuid();

    UUID getTxUuid();

    UUID getRxUuid();
}
