/*
 * Reports one ffmpeg step of an export; ExportTask sends one per progress callback and a final one
 * with progress 100 when the step finishes.
 */
package com.valdelix.videoeditor.bean;

/**
 * Progress of one export step (message 9009): step counts from 1, progress runs 0-100.
 */
public class ExportProgress {

    private final int step;
    private final String stepInfo;
    private final int progress;

    public ExportProgress(int step, String stepInfo, int progress) {
        this.step = step;
        this.stepInfo = stepInfo;
        this.progress = progress;
    }

    public int getStep() {
        return step;
    }

    public String getStepInfo() {
        return stepInfo;
    }

    public int getProgress() {
        return progress;
    }
}
