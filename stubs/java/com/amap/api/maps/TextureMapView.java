// Stand-in for the AMap 3D SDK (com.amap.api:3dmap, whose renderer is a native library that cannot run here): only the members the app calls.
// No tiles: it paints a plain ground for the map type, the recorded shapes over it, and turns a
// tap into the point under it for the map's click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.List;

import stubs.maps.Mercator;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextureMapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            CameraPosition c = map.getCameraPosition();
            double[] p = Mercator.fromScreen(event.getX(), event.getY(), c.target.latitude, c.target.longitude, c.zoom, getWidth(), getHeight());
            map.clickListener.onMapClick(new LatLng(p[0], p[1]));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        canvas.drawColor(type == AMap.MAP_TYPE_SATELLITE ? 0xff3b4a3a : type == AMap.MAP_TYPE_NIGHT ? 0xff2a3040 : 0xffe8e8e0);
        for (Object o : map.overlays) {
            if (o instanceof Circle) {
                Circle c = (Circle) o;
                float[] p = xy(c.getCenter());
                float r = (float) (c.getRadius() / Mercator.metresPerPixel(c.getCenter().latitude, map.getCameraPosition().zoom));
                fill(c.fillColor);
                canvas.drawCircle(p[0], p[1], r, paint);
                stroke(c.strokeColor, 3);
                canvas.drawCircle(p[0], p[1], r, paint);
            } else if (o instanceof Polygon) {
                fill(((Polygon) o).fillColor);
                canvas.drawPath(path(((Polygon) o).getPoints()), paint);
            } else if (o instanceof Polyline) {
                stroke(((Polyline) o).getColor(), ((Polyline) o).getWidth());
                canvas.drawPath(path(((Polyline) o).getPoints()), paint);
            } else if (o instanceof Marker) {
                Marker m = (Marker) o;
                float[] p = xy(m.getPosition());
                Bitmap icon = m.icon == null ? null : BitmapFactory.decodeResource(getResources(), m.icon.resourceId);
                if (icon == null) {
                    fill(Color.BLUE);
                    canvas.drawCircle(p[0], p[1], 8, paint);
                } else {
                    canvas.save();
                    canvas.rotate(m.getRotateAngle(), p[0], p[1]);
                    canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
                    canvas.restore();
                }
            }
        }
    }

    private float[] xy(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        return Mercator.toScreen(p.latitude, p.longitude, c.target.latitude, c.target.longitude, c.zoom, getWidth(), getHeight());
    }

    private Path path(List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] p = xy(points.get(i));
            if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
        }
        return path;
    }

    private void fill(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
}
