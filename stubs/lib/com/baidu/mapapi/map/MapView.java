/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: the map view. It
 * draws no tiles; it shows its markers as dots with their titles, fitted into the view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A plain view standing for a map. The markers of {@link #getMap()} are placed by their
 * longitude (left to right) and latitude (bottom to top), scaled so that all of them fit.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float padding;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = dp(5);
        padding = dp(48);
        dotPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Marker> markers = map.getMarkers();
        if (markers.isEmpty()) {
            return;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        float width = Math.max(0, getWidth() - 2 * padding);
        float height = Math.max(0, getHeight() - 2 * padding);
        double lngSpan = maxLng - minLng;
        double latSpan = maxLat - minLat;
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            // A single point, or points on one line, sit in the middle of that direction.
            float x = padding + (lngSpan > 0 ? (float) ((p.longitude - minLng) / lngSpan) * width : width / 2);
            float y = padding + (latSpan > 0 ? (float) ((maxLat - p.latitude) / latSpan) * height : height / 2);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            String title = marker.getTitle();
            if (title != null && title.length() > 0) {
                float textWidth = textPaint.measureText(title);
                canvas.drawText(title, x - textWidth / 2, y - dotRadius - dp(4), textPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
