package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import lib.base.common.gl.render.VideoRenderer;

/**
 * GL view that renders through the one VideoRenderer made at construction.
 */
public class VideoSurfaceView extends GLSurfaceView {

    private VideoRenderer renderer;
    private Context context;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        renderer = new VideoRenderer(context);
        // Must come before setRenderer, which starts the GL thread; this requests a GLES 2.0
        // context.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // Frames are drawn only on requestRender(), never continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public VideoRenderer getSurfaceRenderer() {
        return renderer;
    }
}
