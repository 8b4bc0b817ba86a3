// Stand-in for Google Maps' SupportMapFragment: a plain view of its GoogleMap, not a renderer. It
// draws each marker's icon and title at its place around the camera target (a flat projection,
// 256 px for the world at zoom 0, as Google's tiles), shows the my-location button when the map asks
// for it, and turns a tap into a map click, or, on a marker, into a click on that marker's info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * Returns the same map from construction, before any view exists, unlike the library's getMap,
     * which is null until the fragment's view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }

    static class MapView extends FrameLayout {
        private final GoogleMap map;
        private final Button myLocationButton;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, final GoogleMap map) {
            super(context);
            this.map = map;
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);

            myLocationButton = new Button(context);
            myLocationButton.setText("My location");
            myLocationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a location fix the default move to the user's place does nothing
                    if (map.onMyLocationButtonClickListener != null) map.onMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            });
            addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

            map.onChange = new Runnable() {
                @Override
                public void run() {
                    myLocationButton.setVisibility(map.isMyLocationButtonShown() ? VISIBLE : GONE);
                    invalidate();
                }
            };
            map.onChange.run();
        }

        private double degreesPerPixel() {
            return 360 / (256 * Math.pow(2, map.zoom));
        }

        private float x(LatLng point) {
            return (float) (getWidth() / 2 + (point.longitude - map.target.longitude) / degreesPerPixel());
        }

        private float y(LatLng point) {
            return (float) (getHeight() / 2 - (point.latitude - map.target.latitude) / degreesPerPixel());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : map.markers) {
                float x = x(marker.getPosition());
                float y = y(marker.getPosition());
                Bitmap icon = marker.getIcon().getBitmap(getContext());
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
                if (marker.getTitle() != null) {
                    String text = marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + " - " + marker.getSnippet();
                    canvas.drawText(text, x + icon.getWidth() / 2f, y - icon.getHeight() / 2f, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch-up counts as a tap, even at the end of a drag, and other touches are
            // swallowed; the library pans and zooms on gestures instead.
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            for (Marker marker : map.markers) {
                Bitmap icon = marker.getIcon().getBitmap(getContext());
                if (Math.abs(event.getX() - x(marker.getPosition())) <= icon.getWidth() / 2f
                        && event.getY() <= y(marker.getPosition()) && event.getY() >= y(marker.getPosition()) - icon.getHeight()) {
                    // The library first shows the info window on a marker tap and calls a
                    // marker-click listener; here the tap goes straight to the info-window
                    // listener.
                    if (map.onInfoWindowClickListener != null) map.onInfoWindowClickListener.onInfoWindowClick(marker);
                    return true;
                }
            }
            if (map.onMapClickListener != null) {
                map.onMapClickListener.onMapClick(new LatLng(
                        map.target.latitude - (event.getY() - getHeight() / 2) * degreesPerPixel(),
                        map.target.longitude + (event.getX() - getWidth() / 2) * degreesPerPixel()));
            }
            return true;
        }
    }
}
