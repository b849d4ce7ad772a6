/*
 * Gives every screen the same stacking: a FrameLayout with the video view first and the screen's
 * own layout on top of it. onCreate builds the container, and setContentView places the inflated
 * layout inside it, attaching the container to the window on first use. onResume and onPause hand
 * the shared renderer and StreamManager's frame listener to whichever activity is in front. Frames
 * then travel from onFrame to onFrameData and on to RendererManager.
 */
package com.core.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.media.video.opengl.manager.RendererManager;
import app.usb.StreamManager;

import com.valdelix.baselibrary.model.DataPacket;

import com.valdelix.baselibrary.egl.view.VideoSurfaceView;

/**
 * The activity base of the app: a full-screen window whose content sits in {@link #contentContainer}
 * above the live video view (child 0); the inflated layout is {@link #anchorView}. While in front, the
 * activity receives the drone's video frames through {@link #onFrameData}.
 */
public class BaseActivity extends AppCompatActivity implements StreamManager.FrameListener {

    protected FrameLayout contentContainer;
    protected View anchorView;
    private VideoSurfaceView videoView;
    private boolean fullScreen = true;

    /** Whether the window hides the status bar; read by onCreate, so call it before super.onCreate. */
    protected void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullScreen) {
            // Only FLAG_FULLSCREEN is set here; keep-screen-on and the hidden navigation bar come
            // from initWindow, which subclasses call themselves.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        contentContainer = new FrameLayout(this);
        // Created before any content so it is child 0 and every later view stacks above it.
        videoView = new VideoSurfaceView(this, null);
        contentContainer.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Keeps the screen on and hides the navigation bar while the screen is shown. */
    protected void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        // contentContainer is passed only to supply layout params; with attachToRoot false, the
        // overload below does the adding.
        setContentView(getLayoutInflater().inflate(layoutResID, contentContainer, false));
    }

    @Override
    public void setContentView(View view) {
        // A second setContentView replaces the previous layout but keeps the video view.
        if (anchorView != null) {
            contentContainer.removeView(anchorView);
        }
        anchorView = view;
        // attached here, not in onCreate, so subclasses may still request window features after super.onCreate
        if (contentContainer.getParent() == null) {
            super.setContentView(contentContainer);
        }
        // The layout's params are replaced with MATCH_PARENT, so the size set on its own root is
        // ignored.
        contentContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the screen in front draws the video into its own view, also after another screen had it
        RendererManager.getInstance().attachRenderer(videoView, videoView.getSurfaceRenderer());
        StreamManager.getInstance().setFrameListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a paused screen stops receiving frames; the next resumed screen registers
        // itself.
        StreamManager.getInstance().setFrameListener(null);
    }

    @Override
    public void onFrame(int width, int height, byte[] data) {
        onFrameData(width, height, data);
    }

    /** A decoded video frame (not on the main thread); drawn into the video view. */
    public void onFrameData(int width, int height, byte[] data) {
        // Each frame's array is wrapped in a new DataPacket. A subclass overriding this method
        // must call super for frames to keep appearing on screen.
        RendererManager.getInstance().renderFrame(new DataPacket(data, width, height));
    }

    public Context getContext() {
        return this;
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(int resId) {
        showToast(getText(resId));
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }
}
