/*
 * Draws the editor's clips end to end across the view's width, scaled by their summed trimmed
 * lengths. playPosition is a timeline position in ms. Touches turn an x position back into that
 * scale and pass it to the SeekListener. A down touch pauses and seeks, moves seek, and up or
 * cancel resumes. The clip list is read on every draw, so trims show after the next invalidate.
 */
package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.videoeditor.bean.ClipBean;

import java.util.List;

/**
 * The editor's timeline: one segment per clip, as long as its trimmed span, the played part
 * lit, and a marker at the play position. Dragging seeks along it in milliseconds.
 */
public class CustomProgressBar extends View {

    private final Paint clipPaint = new Paint();
    private final Paint playedPaint = new Paint();
    private final Paint markerPaint = new Paint();
    /**
     * The editor's own list; it is re-read on each draw, not copied.
     */
    private List<ClipBean> clips;
    /**
     * Position along the whole timeline in ms, from 0 to the sum of the clips' trimmed lengths.
     */
    private int playPosition;
    private SeekListener seekListener;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPaint.setColor(Color.GRAY);
        playedPaint.setColor(Color.parseColor("#F7C30A"));
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setClips(List<ClipBean> clips) {
        this.clips = clips;
        invalidate();
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        invalidate();
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    private int totalDuration() {
        int total = 0;
        if (clips != null) {
            for (ClipBean clip : clips) {
                total += clip.getPlayDuration();
            }
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = totalDuration();
        // A null or empty list, or all-zero lengths, draws nothing; this also avoids dividing by
        // zero below.
        if (total <= 0) {
            return;
        }
        // Pixels per ms: 900 px wide and 30,000 ms in total gives 0.03, so a 10,000 ms clip takes
        // 300 px.
        float scale = (float) getWidth() / total;
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2 / 3f;
        float x = 0;
        // A 2 px gap after each segment shows where one clip ends.
        for (ClipBean clip : clips) {
            float end = x + clip.getPlayDuration() * scale;
            // Math.max keeps the rectangle from turning inside out when a segment is narrower than
            // the 2 px gap.
            canvas.drawRect(x, top, Math.max(x, end - 2), bottom, clipPaint);
            x = end;
        }
        // A position past the end is drawn at the end.
        float played = Math.min(playPosition, total) * scale;
        canvas.drawRect(0, top, played, bottom, playedPaint);
        canvas.drawLine(played, 0, played, getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int total = totalDuration();
        // Without a listener, content or a measured width, the view falls back to default touch
        // handling and no seek happens.
        if (seekListener == null || total <= 0 || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        // The x position is clamped to the view, then scaled: at 900 px wide and 30,000 ms in
        // total, x = 450 gives 15,000 ms. Drags past either edge give 0 or the total.
        int position = (int) (Math.max(0, Math.min(getWidth(), event.getX())) * total / getWidth());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent scroll views from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                seekListener.pauseForSeek();
                // fall through: the touch point is the first seek
            case MotionEvent.ACTION_MOVE:
                setPlayPosition(position);
                seekListener.seekTo(position);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekListener.resumePlayback();
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    /** Told when a drag on the bar starts, moves (timeline position in ms) and ends. */
    public interface SeekListener {
        void pauseForSeek();

        void seekTo(int selectPos);

        void resumePlayback();
    }
}
