package com.yf.gattlib.client.transaction2;

/**
 * Same as {@link ParamQueryCommand}, with the given value written into byte 12 of the head.
 */
public class ParamWriteCommand extends ParamQueryCommand {
    private int value;

    public ParamWriteCommand(int value, final SendListener sendListener, final StreamSource streamSource) {
        super(sendListener, streamSource);
        this.value = value;
    }

    @Override
    protected byte[] buildHead() {
        // The parent builds the head, so every other head byte stays as the query sets it.
        byte[] head = super.buildHead();
        // Only the low 8 bits of value are sent, so 0x1FF goes out as 0xFF.
        head[12] = (byte)value;
        return head;
    }
}
