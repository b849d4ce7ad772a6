/*
 * Mutable pair of ints that DataUtils.convertFlyInfoBy0A packs as the first two bytes of the 0x0A
 * frame, each cut to its low 8 bits.
 */
package com.sj.convert.model;

/**
 * What the app sends in the 0x0A frame: gimbal pitch and video state.
 */
public class FlyInfoBy0A {

    private int pitch;
    private int video;

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }
}
