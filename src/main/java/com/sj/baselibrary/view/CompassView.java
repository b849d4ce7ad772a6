/*
 * Draws a compass as a background plus one of two bitmaps, both decoded once in the constructor
 * and reused on every draw. With autoRotate on, onDraw rotates the second bitmap by the last
 * orientation; otherwise it centres the first bitmap and ignores orientation. setOrientation
 * redraws only in auto-rotate mode, and setAutoRotate never redraws, so a mode switch appears at
 * the next redraw.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.res.DrawableRes;
import com.valdelix.baselibrary.utils.ImageUtils;
import com.valdelix.baselibrary.utils.LogUtils;

public class CompassView extends View{


    private boolean autoRotate=false;
    private float orientation;
    private Bitmap compassBitmap;
    private Bitmap rotateBitmap;


    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }


    /**
     * The int is stored in a float field, so fractional values cannot be passed in.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if(autoRotate){
            invalidate();
        }

    }


    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(DrawableRes.compassBackground);
        compassBitmap=BitmapFactory.decodeResource(getResources(),DrawableRes.compassImage);
        rotateBitmap=BitmapFactory.decodeResource(getResources(),DrawableRes.compassRotateImage);
    }





    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rotated image when auto-rotating, otherwise the static image centred in the view
        if(autoRotate){
            ImageUtils.drawRotatedBitmap(canvas,null,rotateBitmap,orientation,0,0);
        }else{
            // Integer division centres the bitmap. For example, a 200x200 view and a 50x50 bitmap
            // give a left edge of 100 - 25 = 75; odd sizes drop the half pixel.
            canvas.drawBitmap(compassBitmap,getWidth()/2-compassBitmap.getWidth()/2,getHeight()/2-compassBitmap.getHeight()/2,null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtils.log("-onLayout-");
    }
}
