/*
 * Holds one clip's mutable edit state, shared by the clip row, the timeline and the editor. All
 * times are milliseconds within the clip's own file. Trimming changes startTime/endTime in place,
 * and readers see the change on their next draw.
 */
package com.valdelix.videoeditor.bean;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One clip of the editor's timeline: its file, length and trimmed span in milliseconds, four
 * thumbnails, and whether it is the clip now playing.
 */
public class ClipBean {

    private File file;
    private int duration;
    private int startTime;
    private int endTime;
    /**
     * When true, EditorItemView draws a lit background behind the row.
     */
    private boolean selected;
    /**
     * Fixed at four entries to match EditorItemView's four frame views. Entries are null until
     * filled; getFrames hands out this array itself, so writes into it go straight to the clip.
     */
    private final Bitmap[] frames = new Bitmap[4];

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getDuration() {
        return duration;
    }

    /** A new clip plays whole: the end moves to the duration. */
    public void setDuration(int duration) {
        this.duration = duration;
        // Calling this again after a trim puts the end back at the full length; the start is left
        // unchanged.
        this.endTime = duration;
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

    /**
     * Trimmed length: a start of 2000 and an end of 7000 give 5000.
     */
    public int getPlayDuration() {
        return endTime - startTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap[] getFrames() {
        return frames;
    }

    @Override
    public String toString() {
        return "ClipBean{" + file + ", " + startTime + "-" + endTime + "/" + duration + "}";
    }
}
