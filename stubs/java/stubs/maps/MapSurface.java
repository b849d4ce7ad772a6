// Part of the map SDK stand-ins (Google Maps and AMap 3D, whose renderers can't run here): the map view of
// both SDKs. No tiles: it paints a plain ground for the map type, the recorded shapes over it, and turns
// a tap into the point under it for the map's click listener.
package stubs.maps;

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

import java.util.List;

public class MapSurface<M extends MapState<?, ?>> extends FrameLayout {
    protected final M map;
    private final int thirdGround;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** thirdGround: the ground colour of the SDK's map type 3. */
    protected MapSurface(Context context, M map, int thirdGround) {
        super(context);
        this.map = map;
        this.thirdGround = thirdGround;
        setWillNotDraw(false);
    }

    /**
     * savedState is ignored here; a real MapView restores its saved state from it.
     */
    public void onCreate(Bundle savedState) {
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
        // Only a lifted finger counts, as a tap; unlike both SDKs, no gesture pans or zooms the
        // map.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Camera<?> c = map.getCameraPosition();
            double[] p = Mercator.fromScreen(event.getX(), event.getY(), c.target.latitude, c.target.longitude, c.zoom, getWidth(), getHeight());
            map.tap(p[0], p[1]);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        canvas.drawColor(type == 2 ? 0xff3b4a3a : type == 3 ? thirdGround : 0xffe8e8e0);
        for (Object o : map.overlays) {
            if (o instanceof CircleShape) {
                CircleShape<?> c = (CircleShape<?>) o;
                float[] p = xy(c.getCenter());
                float r = (float) (c.getRadius() / Mercator.metresPerPixel(c.getCenter().latitude, map.getCameraPosition().zoom));
                fill(c.fillColor);
                canvas.drawCircle(p[0], p[1], r, paint);
                // Circle outlines are always 3 px wide here, whatever stroke width the options
                // set.
                stroke(c.strokeColor, 3);
                canvas.drawCircle(p[0], p[1], r, paint);
            } else if (o instanceof PolygonShape) {
                // Polygons get no outline here, though their options take a stroke colour and
                // width.
                fill(((PolygonShape<?>) o).fillColor);
                canvas.drawPath(path(((PolygonShape<?>) o).getPoints()), paint);
            } else if (o instanceof PolylineShape) {
                stroke(((PolylineShape<?>) o).getColor(), ((PolylineShape<?>) o).getWidth());
                canvas.drawPath(path(((PolylineShape<?>) o).getPoints()), paint);
            } else if (o instanceof MarkerShape) {
                MarkerShape<?> m = (MarkerShape<?>) o;
                float[] p = xy(m.getPosition());
                Bitmap icon = m.icon == null ? null : BitmapFactory.decodeResource(getResources(), m.icon.resourceId);
                if (icon == null) {
                    fill(Color.BLUE);
                    canvas.drawCircle(p[0], p[1], 8, paint);
                } else {
                    canvas.save();
                    canvas.rotate(m.rotation, p[0], p[1]);
                    // Icons are centred on the point here, ignoring the marker anchor.
                    canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
                    canvas.restore();
                }
            }
        }
    }

    private float[] xy(GeoPoint p) {
        Camera<?> c = map.getCameraPosition();
        return Mercator.toScreen(p.latitude, p.longitude, c.target.latitude, c.target.longitude, c.zoom, getWidth(), getHeight());
    }

    private Path path(List<? extends GeoPoint> points) {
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
