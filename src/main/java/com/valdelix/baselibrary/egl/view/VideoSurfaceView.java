package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.media.video.opengl.manager.RendererManager;
import app.media.video.opengl.renderer.FrameRenderer;

/**
 * GL view that renders through the one FrameRenderer made at construction.
 */
public class VideoSurfaceView extends GLSurfaceView {

    private FrameRenderer renderer;
    private Context context;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        renderer = new FrameRenderer(context);
        // Requests a GLES 2.0 context, starts the GL thread and draws only on requestRender();
        // the frames reach the renderer through RendererManager.
        RendererManager.getInstance().bindRenderer(this, renderer);
    }

    public FrameRenderer getSurfaceRenderer() {
        return renderer;
    }
}
