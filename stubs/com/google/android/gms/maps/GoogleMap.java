// Stand-in for Google Play services maps (not available here): the map, drawn on a plain View.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final UiSettings settings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 1f;
    private int type = 1;
    private int padLeft, padTop, padRight, padBottom;
    private boolean myLocation;
    private OnMapClickListener tapListener;
    private OnMarkerDragListener dragListener;
    private MapView view;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new MapView(context);
        return view;
    }

    public void a(int type) {
        this.type = type;
        redraw();
    }

    public UiSettings getUiSettings() {
        return settings;
    }

    public void a(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        redraw();
    }

    public void a(boolean enabled) {
        // Only stored; no my-location layer is drawn, unlike Play services.
        myLocation = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        tapListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void a() {
        markers.clear();
        redraw();
    }

    public void a(CameraUpdate update) {
        target = update.position.target;
        zoom = update.position.zoom;
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    // Linear projection: 256 * 2^zoom px per 360 degrees on both axes, the camera target at the
    // centre of the padded area, y growing southwards.
    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private final int slop;
        private Marker touched;
        private boolean moved;
        private float downX, downY, lastX, lastY;

        MapView(Context context) {
            super(context);
            density = getResources().getDisplayMetrics().density;
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private float scale() {
            return (float) (256 * Math.pow(2, zoom) / 360);
        }

        private float cx() {
            return padLeft + (getWidth() - padLeft - padRight) / 2f;
        }

        private float cy() {
            return padTop + (getHeight() - padTop - padBottom) / 2f;
        }

        private float screenX(double lng) {
            // Nearest copy of the longitude, so markers stay put across the 180th meridian.
            double d = ((lng - target.b) % 360 + 540) % 360 - 180;
            return (float) (cx() + d * scale());
        }

        /**
         * Latitudes are evenly spaced, unlike the Web Mercator projection of Google Maps, so away
         * from the equator north-south distances differ from the real map.
         */
        private float screenY(double lat) {
            return (float) (cy() - (lat - target.a) * scale());
        }

        private LatLng toLatLng(float x, float y) {
            return new LatLng(target.a - (y - cy()) / scale(), target.b + (x - cx()) / scale());
        }

        private Marker draggableAt(float x, float y) {
            float radius = Math.max(24f, 16 * density);
            for (int k = markers.size() - 1; k >= 0; k--) {
                Marker m = markers.get(k);
                if (m.draggable && Math.hypot(screenX(m.position.b) - x, screenY(m.position.a) - y) <= radius) {
                    return m;
                }
            }
            return null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A plain fill instead of map tiles; no roads, labels or imagery are drawn.
            canvas.drawColor(type == 2 || type == 4 ? 0xFF3A4A35 : type == 3 ? 0xFFDCE3C8 : 0xFFECE8DF);
            // Grey beyond the poles, for some orientation.
            paint.setColor(0xFF9E9E9E);
            canvas.drawRect(0, 0, getWidth(), screenY(90), paint);
            canvas.drawRect(0, screenY(-90), getWidth(), getHeight(), paint);
            for (Marker m : markers) {
                paint.setColor(Color.HSVToColor(new float[] {m.hue, 1f, 1f}));
                canvas.drawCircle(screenX(m.position.b), screenY(m.position.a), 8 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    moved = false;
                    touched = draggableAt(x, y);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!moved) {
                        if (Math.hypot(x - downX, y - downY) < slop) {
                            return true;
                        }
                        // Dragging starts once the finger passes the touch slop, unlike Google
                        // Maps, which needs a long press on the marker first.
                        moved = true;
                        if (touched != null && dragListener != null) {
                            dragListener.onMarkerDragStart(touched);
                        }
                    }
                    // A drag that starts off a marker leaves the camera where it is, whereas
                    // Google Maps pans the map.
                    if (touched != null) {
                        touched.position = toLatLng(screenX(touched.position.b) + x - lastX,
                                screenY(touched.position.a) + y - lastY);
                        if (dragListener != null) {
                            dragListener.onMarkerDrag(touched);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moved && touched != null && dragListener != null) {
                        dragListener.onMarkerDragEnd(touched);
                    } else if (!moved && touched == null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                        if (tapListener != null) {
                            tapListener.onMapClick(toLatLng(x, y));
                        }
                    }
                    touched = null;
                    return true;
                default:
                    return false;
            }
        }
    }
}
