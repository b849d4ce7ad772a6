/*
 * Bitmap helpers built on Matrix. They draw a bitmap rotated about its own center, flip, rotate
 * and scale into new bitmaps, and stamp a text watermark at a chosen corner. addWatermark passes
 * back the source when there is no watermark or its text is empty. Otherwise drawWatermark copies
 * the source, draws the text on the copy and recycles the source.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.core.app.base.AppContext;
import com.valdelix.baselibrary.model.Watermark;

public class ImageUtils {
    public static void drawRotatedBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float degrees,
                                         float pivotX, float pivotY) {
        Matrix m = new Matrix();
        int tranX = bitmap.getWidth() / 2;
        int tranY = bitmap.getHeight() / 2;
        // Moves the center to the origin, rotates there, then shifts so the center lands at pivot
        // plus half size. For example, a 100x50 bitmap with pivot (10,20) turns about (60,45).
        m.postTranslate(-tranX, -tranY);
        m.postRotate(degrees);
        m.postTranslate(pivotX + tranX, pivotY + tranY);
        canvas.drawBitmap(bitmap, m, paint);
    }

    /**
     * 水平翻转图片
     */
    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors x into negative space, and translating by the width brings it back
        // to 0..width.
        matrix.setScale(-1, 1);
        matrix.postTranslate(src.getWidth(), 0);
        return Bitmap.createBitmap(src, 0, 0,
                src.getWidth(),
                src.getHeight(),
                matrix,
                false);
    }

    /**
     * 按角度旋转图片
     */
    public static Bitmap rotate(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the rotated bounds, so 90 degrees swaps width and
        // height.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0,
                src.getWidth(),
                src.getHeight(),
                matrix,
                false);
    }

    /**
     * 根据宽高缩放图片
     *
     * @param src 原始图片
     * @param w   目标宽度
     * @param h   目标高度
     */
    public static Bitmap scale(Bitmap src, int w, int h) {
        int width = src.getWidth();
        int height = src.getHeight();
        Matrix matrix = new Matrix();
        // Each axis has its own factor, so the aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives 0.5 and 1.0. The final true turns on filtering.
        matrix.postScale((float) w / width, (float) h / height);
        // 得到新的图片
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * 给图片添加水印
     */
    public static Bitmap addWatermark(Bitmap src, Watermark watermark) {
        if (watermark == null)
            return src;
        if (TextUtils.isEmpty(watermark.getText()))
            return src;

        // On success the source is recycled and a new bitmap is returned, so callers must switch
        // to the result and stop using src.
        return drawWatermark(src, watermark, true);
    }

    private static Bitmap drawWatermark(Bitmap src, Watermark watermark, boolean isBuild) {
        // A null or zero-sized bitmap yields null, so addWatermark can return null.
        if (isInvalid(src) || watermark.getText() == null)
            return null;

        int margin = DensityUtils.dp2px(AppContext.context, watermark.getMargin());   // 文字边距（以像素为单位）
        int textSize = DensityUtils.dp2px(AppContext.context, watermark.getSize());   // 文字大小（以像素为单位）

        // Drawing happens on a mutable copy, because the source may be immutable.
        Bitmap temBitmap = src.copy(src.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(temBitmap);
        paint.setColor(watermark.getColor());
        paint.setTextSize(textSize);

        float destX;
        float destY;
        Rect bounds = new Rect();
        paint.getTextBounds(watermark.getText(), 0, watermark.getText().length(), bounds);

        if (Watermark.Direction.LEFT_TOP == watermark.getDirection()) {
            // drawText takes y as the text baseline; bounds.top is the glyphs' negative height
            // above it, so the top of the glyphs sits at the margin.
            destX = margin;
            destY = margin - bounds.top;
        } else if (Watermark.Direction.LEFT_BOTTOM == watermark.getDirection()) {
            destX = margin;
            // Bottom placements put the text baseline at the margin, so descenders such as "g"
            // extend into the margin.
            destY = src.getHeight() - margin;
        } else if (Watermark.Direction.RIGHT_TOP == watermark.getDirection()) {
            // Right placements subtract the measured text width. For example, a 1000 px image with
            // 200 px text and a 20 px margin gives x = 780.
            destX = src.getWidth() - bounds.width() - margin;
            destY = margin - bounds.top;
        } else {
            destX = src.getWidth() - bounds.width() - margin;
            destY = src.getHeight() - margin;
        }

        canvas.drawText(watermark.getText(), destX, destY, paint);

        // Frees the source pixels; the check skips a bitmap that is already recycled.
        if (isBuild && !src.isRecycled()) {
            src.recycle();
        }

        return temBitmap;
    }

    /**
     * 是否是不可用的
     */
    public static boolean isInvalid(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return true;
        else
            return false;
    }

}
