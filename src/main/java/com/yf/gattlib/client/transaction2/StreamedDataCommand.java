/*
 * Base for commands whose payload comes from an InputStream. The send path, framing and command
 * and response codes belong to DataSetSendTransaction. This class only implements buildPayload by
 * reading the stream once from its StreamSource.
 */
package com.yf.gattlib.client.transaction2;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamedDataCommand extends DataSetSendTransaction {

    private StreamSource streamSource;

    public interface StreamSource {
        InputStream openStream();
    }

    public StreamedDataCommand(final DataSetSendTransaction.SendListener sendListener,
                               final int commandCode, final int responseCode,
                               StreamedDataCommand.StreamSource streamSource) {
        super(sendListener, commandCode, responseCode);
        this.streamSource = streamSource;
    }

    @Override
    protected byte[] buildPayload() {
        byte[] data = null;
        // The payload is null if openStream returns null.
        InputStream inputStream = streamSource.openStream();
        if (inputStream != null) {
            try {
                // The array is sized by available() and filled with a single read. That takes the
                // whole content for a ByteArrayInputStream, whose available() returns the
                // remaining bytes.
                data = new byte[inputStream.available()];
                inputStream.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }
}
