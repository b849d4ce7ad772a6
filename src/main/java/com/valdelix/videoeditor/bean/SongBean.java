/*
 * Describes one song read from the media store: its title, file path and length.
 */
package com.valdelix.videoeditor.bean;

import java.io.Serializable;

/**
 * A song from the phone's audio, returned by SelectLocalMusicActivity as "SONG_BEAN".
 */
public class SongBean implements Serializable {

    private final String name;
    /**
     * The file path from the media store's DATA column; ExportTask passes it to ffmpeg as the
     * second input.
     */
    private final String path;
    /**
     * Length in milliseconds, shown as mm:ss in the music list.
     */
    private final int duration;

    public SongBean(String name, String path, int duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "SongBean{" + name + ", " + path + "}";
    }
}
