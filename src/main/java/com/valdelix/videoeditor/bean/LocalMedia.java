/*
 * Wraps a picked video file. It is Serializable so the list of picks can travel in an Intent
 * extra, and it keeps Object's equals, so picks compare by instance.
 */
package com.valdelix.videoeditor.bean;

import java.io.File;
import java.io.Serializable;

/**
 * A video file picked in SelectActivity; EditorActivity receives the picks as "SELECTED".
 */
public class LocalMedia implements Serializable {

    private final File file;

    public LocalMedia(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
