/*
 * Each row maps its clip's full duration onto the row width. toX turns ms into pixels for drawing,
 * and the touch code turns pixels back into ms. A down touch near a handle picks it, pauses
 * playback and locks the parent list. Moves update the clip's start or end in place. Up reports
 * the change once through the callback, which must be set before the row is touched. Non-handle
 * touches are not consumed.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.videoeditor.Ids;
import com.valdelix.videoeditor.Layouts;
import com.valdelix.videoeditor.bean.ClipBean;

import java.util.Locale;

/**
 * One row of the clip list: the clip's four thumbnails across the width standing for its whole
 * length, two handles at the trimmed start and end, the part cut away darkened. Dragging a handle
 * trims the clip; a clip keeps at least MIN_LENGTH ms.
 */
public class EditorItemView extends FrameLayout {

    /**
     * Minimum trimmed length in ms that either handle must leave.
     */
    static final int MIN_LENGTH = 1000;

    private final ImageView[] frameViews = new ImageView[4];
    private final TextView durationText;
    private final Paint maskPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final float handleWidth;
    private ClipBean clip;
    private Callback callback;
    private int dragging; // 0 none, 1 start handle, 2 end handle

    public EditorItemView(Context context) {
        super(context);
        inflate(context, Layouts.view_editor_item, this);
        frameViews[0] = findViewById(Ids.frame1_iv);
        frameViews[1] = findViewById(Ids.frame2_iv);
        frameViews[2] = findViewById(Ids.frame3_iv);
        frameViews[3] = findViewById(Ids.frame4_iv);
        durationText = findViewById(Ids.duration_tv);
        maskPaint.setColor(Color.parseColor("#B0000000"));
        handlePaint.setColor(Color.parseColor("#F7C30A"));
        // Handles are 8 dp wide; a touch counts from three handle widths away.
        handleWidth = getResources().getDisplayMetrics().density * 8;
        setWillNotDraw(false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setClipBean(ClipBean clip) {
        this.clip = clip;
        for (int i = 0; i < frameViews.length; i++) {
            // The clip must carry four frames; a null entry clears that thumbnail.
            frameViews[i].setImageBitmap(clip.getFrames()[i]);
        }
        refresh();
    }

    private void refresh() {
        // Shows the trimmed length: 4,750 ms displays as "4.7s" or "4.8s" depending on rounding,
        // with one decimal.
        durationText.setText(String.format(Locale.US, "%.1fs", clip.getPlayDuration() / 1000f));
        // The clip now playing gets a lit frame.
        setBackgroundColor(clip.isSelected() ? handlePaint.getColor() : Color.TRANSPARENT);
        invalidate();
    }

    private float toX(int time) {
        // A time of 5000 in a 20,000 ms clip on a 1000 px row maps to x = 250; a zero duration
        // maps everything to 0.
        return clip.getDuration() <= 0 ? 0 : (float) time * getWidth() / clip.getDuration();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (clip == null) {
            return;
        }
        float startX = toX(clip.getStartTime());
        float endX = toX(clip.getEndTime());
        canvas.drawRect(0, 0, startX, getHeight(), maskPaint);
        canvas.drawRect(endX, 0, getWidth(), getHeight(), maskPaint);
        // The handles are clipped to the kept span, so they never cross each other when the span
        // is narrow.
        canvas.drawRect(startX, 0, Math.min(startX + handleWidth, endX), getHeight(), handlePaint);
        canvas.drawRect(Math.max(endX - handleWidth, startX), 0, endX, getHeight(), handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clip == null || getWidth() <= 0 || clip.getDuration() <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - toX(clip.getStartTime()));
                float toEnd = Math.abs(x - toX(clip.getEndTime()));
                float reach = handleWidth * 3;
                // When both handles are in reach, the nearer one wins and ties go to the start.
                // With the start at x 100, the end at x 110 and a touch at 105, the start handle
                // is picked.
                if (toStart <= reach && toStart <= toEnd) {
                    dragging = 1;
                } else if (toEnd <= reach) {
                    dragging = 2;
                } else {
                    // A touch away from both handles is not consumed, so the list can still scroll
                    // or handle the tap.
                    return false;
                }
                // Keeps the list from scrolling while a handle moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                callback.pausePlayback();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The x position is clamped to the row, then scaled to ms: x = 400 on a 1000 px
                // row of a 20,000 ms clip gives 8,000.
                int time = Math.round(Math.max(0, Math.min(x, getWidth())) * clip.getDuration() / getWidth());
                if (dragging == 1) {
                    // The start stays between 0 and end minus MIN_LENGTH: with the end at 8,000,
                    // dragging to 7,500 sets the start to 7,000.
                    clip.setStartTime(Math.max(0, Math.min(time, clip.getEndTime() - MIN_LENGTH)));
                } else if (dragging == 2) {
                    // The end stays between start plus MIN_LENGTH and the clip's duration.
                    clip.setEndTime(Math.min(clip.getDuration(), Math.max(time, clip.getStartTime() + MIN_LENGTH)));
                }
                refresh();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The callback fires only once per handle drag, not on every move.
                if (dragging != 0) {
                    dragging = 0;
                    // The editor recomputes its total from the clip list as it now stands.
                    callback.onClipChanged(clip);
                }
                return true;
        }
        return false;
    }

    /**
     * What a row tells the editor: playback pauses while a handle moves, and the list changed
     * (a clip was trimmed, or removed by ClipAdapter).
     */
    public interface Callback {
        void pausePlayback();

        void onClipChanged(ClipBean clipBean);
    }
}
