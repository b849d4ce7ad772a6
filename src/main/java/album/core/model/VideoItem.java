/*
 * Implements Serializable so lists of items can go into intent extras, as the local photo list
 * does. The File constructor makes a local entry. The String constructor makes a drone entry,
 * whose local file and downloaded flag are set later.
 */
package album.core.model;

import java.io.File;
import java.io.Serializable;

/**
 * One album entry: a date header, a local file, or a file on the drone's SD card (remotePath),
 * which gets a local file once downloaded.
 */
public class VideoItem implements Serializable {

    private int type;
    private String date;
    private String duration;
    private File localFile;
    private File thumbnailFile;
    private String remotePath;
    /**
     * This is kept apart from localFile: a file can be set while the flag stays false, and the two
     * pagers check different ones.
     */
    private boolean downloaded;

    public VideoItem() {
    }

    public VideoItem(File file) {
        this.localFile = file;
    }

    public VideoItem(String remotePath) {
        this.remotePath = remotePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns the local file, which is null for a drone entry until a local copy is set.
     */
    public File getFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public File getThumbnailFile() {
        return thumbnailFile;
    }

    public void setThumbnailFile(File thumbnailFile) {
        this.thumbnailFile = thumbnailFile;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
