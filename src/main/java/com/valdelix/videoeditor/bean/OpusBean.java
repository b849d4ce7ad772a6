/*
 * A serializable export order built by the editor. ExportTask reads clips for the cut and join
 * steps, volumeOn to keep or drop each clip's sound, and song to decide whether a music step runs.
 */
package com.valdelix.videoeditor.bean;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * What EditorActivity hands SaveActivity to export: the trimmed clips in order, the clips' own
 * sound on or off, and the background song (null for none).
 */
public class OpusBean implements Serializable {

    /**
     * When song is null, ExportTask has one step fewer and writes the joined video straight to the
     * output path.
     */
    private SongBean song;
    private boolean volumeOn;
    /**
     * The list order is the order in which the parts are joined.
     */
    private List<OpusClip> clips;

    public SongBean getSong() {
        return song;
    }

    public void setSong(SongBean song) {
        this.song = song;
    }

    public boolean isVolumeOn() {
        return volumeOn;
    }

    public void setVolumeOn(boolean volumeOn) {
        this.volumeOn = volumeOn;
    }

    public List<OpusClip> getClips() {
        return clips;
    }

    public void setClips(List<OpusClip> clips) {
        this.clips = clips;
    }

    /** One clip: its file and the span to keep, in milliseconds. */
    public static class OpusClip implements Serializable {
        private File file;
        private int duration;
        private int startTime;
        /**
         * ExportTask cuts endTime minus startTime, starting at startTime.
         */
        private int endTime;

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }
    }
}
