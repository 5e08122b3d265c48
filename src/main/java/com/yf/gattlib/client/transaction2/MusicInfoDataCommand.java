/*
 * Sends track info in two phases. onStart builds the payload into data, sends a 0x11 header with
 * zero block fields, the payload length and its CRC-16, and starts the middle timer. When an 0x91
 * reply with type 0 and status 0 arrives, sendChunks streams data in numbered 16-byte blocks and
 * completes the transaction. Statuses 1 and 2 fail it. Because onReceive reads data, onStart must
 * run first.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.PacketUtils;
import com.yf.gattlib.encoding.Charsets;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.util.StringUtils2;
import com.yf.gattlib.support.MusicMonitor;
import com.yf.gattlib.support.TrackInfo;
import com.yf.gattlib.client.transaction.Transaction;

/**
 * Sends the music info header (command 0x11) and, once the device accepts it
 * with an 0x91 reply, the music info itself in 16-byte blocks.
 */
public class MusicInfoDataCommand extends Transaction {

    private static final String logTag = MusicInfoDataCommand.class.getSimpleName();

    /**
     * Payload built by onStart and read both for the header and by sendChunks.
     */
    private byte[] data;

    @Override
    public void onReceive(byte[] value, Object... params) {
        if (value != null && value.length == 20
                && (value[0] & 0xFF) == 0x91) {
            stopMiddleTimer();
            // The top two bits of byte 2 give the reply type; the lower six bits and byte 3 form a
            // 14-bit status. For example, bytes 2..3 of 00 02 give type 0 and status 2. Other
            // types, and statuses above 2, leave the state unchanged after the timer is stopped.
            int type = (value[2] & 0xFF) >> 6;
            switch (type) {
                case 0:
                    int status = ((value[2] & 0x3F) << 8) | (value[3] & 0xFF);
                    switch (status) {
                        // Status 0 means the header was accepted and the blocks are sent; statuses
                        // 1 and 2 refuse it, and the transaction fails.
                        case 0:
                            sendChunks();
                            break;
                        case 1:
                        case 2:
                            LogUtils.logError(logTag, "sync music info header error header status = " + status);
                            setState(-1);
                    }
                    break;
            }

        }
    }

    @Override
    public void onStart() {
        // When the device config reports variable or extended music info, the zero-terminated
        // variable layout is used; otherwise the fixed 60-byte layout is used.
        if (GattApp.getInstance().getDeviceConfig().isVariableMusicInfo()
                || GattApp.getInstance().getDeviceConfig().isExtendedMusicInfo()) {
            buildFallbackPayload();
        } else {
            buildDeviceInfo();
        }

        // The CRC-16 uses seed 0xFFFF and covers all of data. The 16-bit result is sent low byte
        // first in bytes 7 and 8.
        int checksum = PacketUtils.computeCrc16(data, data.length, (short) 0xFFFF) & 0xFFFF;
        byte[] dataBuff = new byte[20];
        int i = 0;
        dataBuff[i++] = 0x11;

        dataBuff[i++] = 0;
        dataBuff[i++] = 0;
        // The length goes out little-endian in bytes 3..6; a 60-byte payload gives 3C 00 00 00.
        dataBuff[i++] = (byte) data.length;
        dataBuff[i++] = (byte) (data.length >> 8);
        dataBuff[i++] = (byte) (data.length >> 16);
        dataBuff[i++] = (byte) (data.length >> 24);

        dataBuff[i++] = (byte) checksum;
        dataBuff[i++] = (byte) (checksum >> 8);

        dataBuff[i++] = 0;
        dataBuff[i++] = 0;

        ChecksumUtils.appendChecksum(dataBuff);

        sendBytes(dataBuff);
        startMiddleTimer();
    }

    private void sendChunks() {
        // Blocks are numbered from 1. For a 60-byte payload, block 1 is type 1 with bytes 0..15,
        // blocks 2 and 3 are type 2, and block 4 is type 3 with bytes 48..59. The headers run 40
        // 01 … C0 04. A payload of at most 16 bytes goes out as a single type 1 block.
        int blockIndex = 1, blockSize = 16;
        boolean moreData = true;
        while (moreData) {
            int type = blockIndex * blockSize < data.length ? 0x02 : 0x03;
            if (blockIndex == 1) {
                type = 0x01;
            }
            byte[] dataBuff = new byte[20];
            int i = 0;
            dataBuff[i++] = 0x11;

            // upper 2 bits: block type (1 first, 2 middle, 3 last), lower 14 bits: block index
            int header = (type << 14) | (blockIndex & 0x3FFF);
            dataBuff[i++] = (byte) (header >> 8);
            dataBuff[i++] = (byte) header;

            // The last block copies only the remaining bytes and leaves the rest of its 16 slots
            // zero before appendChecksum runs.
            int startIndex = (blockIndex - 1) * blockSize;
            for (int j = 0; j < blockSize; j++) {
                if (startIndex + j >= data.length) {
                    break;
                }
                dataBuff[i++] = data[startIndex + j];
            }

            ChecksumUtils.appendChecksum(dataBuff);
            send(dataBuff, 20, 20);

            // The loop stops after the block whose end reaches or passes data.length.
            moreData = blockIndex * blockSize < data.length;
            blockIndex++;
        }
        complete();
    }

    // fixed 60-byte layout: status, title (28 bytes), album (14 bytes), artist (14 bytes)
    private void buildDeviceInfo() {
        // Offsets: status at 0 (1 if playing, 2 if not), title at 1..28, zero at 29, album at
        // 30..43, zero at 44, artist at 45..58. Shorter strings leave zeros in their slots.
        data = new byte[60];
        int i = 0;
        MusicMonitor monitor = GattApp.getInstance().getMusicMonitor();
        int status = monitor.isPlaying() ? 0x01 : 0x02;
        data[i++] = (byte) status;

        TrackInfo trackInfo = monitor.getTrackInfo();
        byte[] title = StringUtils2.truncateToBytes(trackInfo.title, 28,
                Charsets.UTF8).getBytes();
        System.arraycopy(title, 0, data, i, title.length);
        i += 28;
        data[i++] = '\0';

        byte[] album = StringUtils2.truncateToBytes(trackInfo.album, 14,
                Charsets.UTF8).getBytes();
        System.arraycopy(album, 0, data, i, album.length);
        i += 14;
        data[i++] = '\0';

        byte[] artist = StringUtils2.truncateToBytes(trackInfo.artist, 14,
                Charsets.UTF8).getBytes();
        System.arraycopy(artist, 0, data, i, artist.length);

        // appendChecksum runs on the finished payload, so the header CRC and the blocks both
        // include what it writes.
        ChecksumUtils.appendChecksum(data);
    }

    // variable layout: status, then title, album and artist, each zero-terminated
    private void buildFallbackPayload() {
        MusicMonitor monitor = GattApp.getInstance().getMusicMonitor();
        TrackInfo trackInfo = monitor.getTrackInfo();
        byte[] title = trackInfo.title.getBytes(Charsets.UTF8);
        byte[] album = trackInfo.album.getBytes(Charsets.UTF8);
        byte[] artist = trackInfo.artist
                .getBytes(Charsets.UTF8);
        // The length is the three strings' byte counts plus 4, one for the status and one for each
        // terminator. A 2-byte title, empty album and 2-byte artist give 8 bytes.
        data = new byte[1 + title.length + 1 + album.length + 1 + artist.length + 1];

        int i = 0;
        // This layout uses 0 for not playing, where the fixed layout uses 2.
        int status = monitor.isPlaying() ? 0x01 : 0x00;
        data[i++] = (byte) status;

        System.arraycopy(title, 0, data, i, title.length);
        i += title.length;
        data[i++] = '\0';

        System.arraycopy(album, 0, data, i, album.length);
        i += album.length;
        data[i++] = '\0';

        System.arraycopy(artist, 0, data, i, artist.length);
        i += artist.length;
        data[i++] = '\0';
    }
}
