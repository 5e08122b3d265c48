/*
 * A fixed DeviceType built from three UUIDs (the service, the tx characteristic and the rx
 * characteristic), returned as given; the final fields keep a profile unchanged after
 * construction.
 */
package com.yf.gattlib.device;

import java.util.UUID;

public class GattServiceProfile implements DeviceType {
    private final UUID service;
    private final UUID tx;
    private final UUID rx;

    public GattServiceProfile(UUID service, UUID tx, UUID rx) {
        this.service = service;
        this.tx = tx;
        this.rx = rx;
    }

    @Override
    public UUID getServiceUuid() {
        return service;
    }

    @Override
    public UUID getTxUuid() {
        return tx;
    }

    @Override
    public UUID getRxUuid() {
        return rx;
    }
}
