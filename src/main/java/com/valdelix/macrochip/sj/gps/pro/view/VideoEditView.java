/*
 * Trim bar for a video: six thumbnails sit under two draggable handles, and each handle's position
 * maps linearly to a start or end time in milliseconds. setDuration takes its
 * pixels-per-millisecond scale from getWidth, so it must be called once the view has its width.
 * onTouchEvent then moves the handle the gesture began on, converts its centre to a time, updates
 * its label and notifies the OnSeekListener. dispatchDraw paints a line along the top and bottom
 * between the handles and darkens the parts outside them. Thumbnails come from fixed file names in
 * VideoFfmpegUtils.tempDir, so those files must exist before loadThumbnails runs.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.VideoFfmpegUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoEditView extends FrameLayout {

    @BindView(R.id.thumbnail1_iv)
    ImageView thumbnail1Iv;
    @BindView(R.id.thumbnail2_iv)
    ImageView thumbnail2Iv;
    @BindView(R.id.thumbnail3_iv)
    ImageView thumbnail3Iv;
    @BindView(R.id.thumbnail4_iv)
    ImageView thumbnail4Iv;
    @BindView(R.id.thumbnail5_iv)
    ImageView thumbnail5Iv;
    @BindView(R.id.thumbnail6_iv)
    ImageView thumbnail6Iv;
    @BindView(R.id.left_btn)
    ImageView leftBtn;
    @BindView(R.id.right_btn)
    ImageView rightBtn;
    @BindView(R.id.left_tv)
    TextView leftTv;
    @BindView(R.id.right_tv)
    TextView rightTv;

    /**
     * Times of the handle centres; getStartMsec and getEndMsec return them.
     */
    private int startMsec;
    private int endMsec;

    private int duration;

    private boolean leftDragging = false;
    private boolean rightDragging = false;

    /**
     * Width in pixels divided by duration: 600 px over 60000 ms gives 0.01.
     */
    private float pixelsPerMs;

    private Paint linePaint;
    private Paint maskPaint;

    private int topOffset;

    private SimpleDateFormat timeFormat;

    private OnSeekListener seekListener;

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.layout_video_edit, this);
        ButterKnife.bind(this);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#F7C30A"));
        // The stroke is 10 px and centred on y, so a line drawn at topOffset + 5 covers topOffset
        // to topOffset + 10.
        linePaint.setStrokeWidth(10);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#80000000"));

        topOffset = ViewUtils.dp2px(context, 15);

        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // UTC keeps any time zone offset out, so a Date of 75000 ms formats as 01:15.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void clearThumbnails() {
        thumbnail1Iv.setImageResource(0);
        thumbnail2Iv.setImageResource(0);
        thumbnail3Iv.setImageResource(0);
        thumbnail4Iv.setImageResource(0);
        thumbnail5Iv.setImageResource(0);
        thumbnail6Iv.setImageResource(0);
    }

    public void loadThumbnails() {
        thumbnail1Iv.setImageURI(Uri.fromFile(new File(VideoFfmpegUtils.tempDir + "/thumbnail02.jpg")));
        thumbnail2Iv.setImageURI(Uri.fromFile(new File(VideoFfmpegUtils.tempDir + "/thumbnail03.jpg")));
        thumbnail3Iv.setImageURI(Uri.fromFile(new File(VideoFfmpegUtils.tempDir + "/thumbnail04.jpg")));
        thumbnail4Iv.setImageURI(Uri.fromFile(new File(VideoFfmpegUtils.tempDir + "/thumbnail05.jpg")));
        thumbnail5Iv.setImageURI(Uri.fromFile(new File(VideoFfmpegUtils.tempDir + "/thumbnail06.jpg")));
        thumbnail6Iv.setImageURI(Uri.fromFile(new File(VideoFfmpegUtils.tempDir + "/thumbnail07.jpg")));
    }

    public void reset() {
        startMsec = 0;
        endMsec = 0;
        leftTv.setX(0f);
        leftTv.setText("00:00");
        leftBtn.setX(0f);
        // Uses the current widths, so handles are only placed correctly after layout; endMsec
        // becomes 0 here even though the right handle sits at the end.
        rightTv.setX(getWidth() - rightTv.getWidth());
        rightTv.setText("00:00");
        rightBtn.setX(getWidth() - rightBtn.getWidth());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the lines and masks paint over the thumbnails.
        super.dispatchDraw(canvas);

        // The lines run from the left handle's right edge to the right handle's left edge.
        canvas.drawLine(leftBtn.getX() + leftBtn.getWidth(), topOffset + 5, rightBtn.getX(), topOffset + 5, linePaint);
        canvas.drawLine(leftBtn.getX() + leftBtn.getWidth(), getHeight() - 5, rightBtn.getX(), getHeight() - 5, linePaint);

        // The masks cover from the left edge to the left handle, and from the right handle's right
        // edge to the view's end.
        canvas.drawRect(0f, topOffset, leftBtn.getX(), getHeight(), maskPaint);
        canvas.drawRect(rightBtn.getX() + rightBtn.getWidth(), topOffset, getWidth(), getHeight(), maskPaint);
    }

    public int getEndMsec() {
        return endMsec;
    }

    public int getStartMsec() {
        return startMsec;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Strict bounds: a touch exactly on a handle edge, or between the handles, starts
                // no drag, and the else-if means only one handle is dragged at a time.
                if (event.getX() > leftBtn.getX() && event.getX() < leftBtn.getX() + leftBtn.getWidth()) {
                    leftDragging = true;
                } else if (event.getX() > rightBtn.getX() && event.getX() < rightBtn.getX() + rightBtn.getWidth()) {
                    rightDragging = true;
                }

                // Returning true on down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Move the dragged handle only while it stays inside the view and clear of the other handle
                if (leftDragging && x - (leftBtn.getWidth() / 2) > 0 && x + (leftBtn.getWidth() / 2) < rightBtn.getX()) {
                    leftBtn.setX(event.getX() - (leftBtn.getWidth() / 2));
                    leftTv.setX(leftBtn.getX());
                    // Time at the handle centre. With a 40 px handle and the finger at x 120, getX
                    // becomes 100 and the centre is 120; at 0.01 px per ms, startMsec is 12000,
                    // shown as 00:12.
                    startMsec = (int) ((leftBtn.getX() + leftBtn.getWidth() / 2) / pixelsPerMs);
                    leftTv.setText(timeFormat.format(new Date(startMsec)));
                    if (seekListener != null) {
                        seekListener.onStartChanged(startMsec);
                    }
                } else if (rightDragging && x - (rightBtn.getWidth() / 2) >= leftBtn.getX() + leftBtn.getWidth() && x + (rightBtn.getWidth() / 2) <= getWidth()) {
                    rightBtn.setX(event.getX() - (rightBtn.getWidth() / 2));
                    rightTv.setX(rightBtn.getX());
                    endMsec = (int) ((rightBtn.getX() + rightBtn.getWidth() / 2) / pixelsPerMs);
                    rightTv.setText(timeFormat.format(new Date(endMsec)));
                    if (seekListener != null) {
                        seekListener.onEndChanged(endMsec);
                    }
                }
                // Redraws the lines and masks for the new handle position; it runs even when
                // neither handle moved.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag; both flags are cleared because either one may have been set.
                leftDragging = false;
                rightDragging = false;
        }
        return true;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        endMsec = duration;
        rightTv.setText(timeFormat.format(new Date(duration)));
        // Float division: 1080 px over 90000 ms gives 0.012.
        pixelsPerMs = (float) getWidth() / duration;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    public interface OnSeekListener {
        void onStartChanged(int msec);
        void onEndChanged(int msec);
    }
}
