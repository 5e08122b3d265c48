package com.yf.gattlib.client.transaction2;

/**
 * Streamed data command 0x0C, answered with 0x8C.
 */
public class ParamQueryCommand extends StreamedDataCommand {
    public ParamQueryCommand(final SendListener sendListener, final StreamSource streamSource) {
        // Command code 0x0C; the reply is expected with code 0x8C.
        super(sendListener, 0x0C, 0x8C, streamSource);
    }
}
