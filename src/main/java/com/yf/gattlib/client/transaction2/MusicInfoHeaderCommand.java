/*
 * Sends the current track as a streamed 0x11 command that expects 0x91 replies. The block framing
 * is left to StreamedDataCommand and its parent. This class only supplies a StreamSource that
 * rebuilds the payload from MusicMonitor each time the stream is opened. The payload is a playing
 * flag followed by three zero-terminated UTF-8 strings.
 */
package com.yf.gattlib.client.transaction2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.encoding.Charsets;
import com.yf.gattlib.support.MusicMonitor;
import com.yf.gattlib.support.TrackInfo;

/**
 * Streams the current music info (command 0x11, reply 0x91).
 */
public class MusicInfoHeaderCommand extends StreamedDataCommand {

    private static final String logTag = MusicInfoHeaderCommand.class.getSimpleName();

    /**
     * Static and shared by all instances. openStream rebuilds the bytes on every call, so each
     * send picks up the current track.
     */
    static StreamSource streamSource = new StreamSource() {
        @Override
        public InputStream openStream() {
            byte[] data = resetBlockSize();
            return new ByteArrayInputStream(data);
        }
    };

    public MusicInfoHeaderCommand() {
        super(null, 0x11, 0x91, streamSource);
    }

    // playing flag, then title, album and artist, each zero-terminated
    private static byte[] resetBlockSize() {
        MusicMonitor monitor = GattApp.getInstance().getMusicMonitor();
        TrackInfo trackInfo = monitor.getTrackInfo();
        byte[] title = trackInfo.title.getBytes(Charsets.UTF8);
        byte[] album = trackInfo.album.getBytes(Charsets.UTF8);
        byte[] artist = trackInfo.artist.getBytes(Charsets.UTF8);
        // The size is the three byte counts plus 4, which matches exactly the flag and three
        // terminators written below. Title "ab", album "" and artist "c" give 7 bytes: 01 61 62 00
        // 00 63 00.
        byte[] data = new byte[title.length + 1 + album.length + 1 + artist.length + 1 + 1];

        int dataIndex = 0;
        data[dataIndex++] = (byte) (monitor.isPlaying() ? 1 : 0);

        System.arraycopy(title, 0, data, dataIndex, title.length);
        dataIndex += title.length;
        data[dataIndex++] = '\0';

        System.arraycopy(album, 0, data, dataIndex, album.length);
        dataIndex += album.length;
        data[dataIndex++] = '\0';

        System.arraycopy(artist, 0, data, dataIndex, artist.length);
        dataIndex += artist.length;
        data[dataIndex++] = '\0';
        return data;
    }

}
