/*
 * Holds one video file with its display name, a key, and the pick state kept by the adapter: a
 * flag and the 1-based order in which the item was picked.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit.model;

import java.io.File;

public class VideoItem {
    private File file;
    private String name;

    private String key;

    private boolean selected;

    /**
     * Stays 0 while not picked; VideoListAdapter sets it to the selection list size right after
     * adding the item.
     */
    private int selectedIndex;

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
