package com.yf.gattlib.support;

/**
 * The track a music player reports. A missing field is kept as "", so the commands that encode it
 * always have text.
 */
public class TrackInfo {
    public final String artist;
    public final String album;
    public final String title;
    public final String player;

    public TrackInfo(String artist, String album, String title, String player) {
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.title = title == null ? "" : title;
        this.player = player == null ? "" : player;
    }
}
