/*
 * Lets a view drawn as a map marker's info window receive touches. While the marker's window is
 * shown, each touch is first shifted into that view's coordinates and dispatched to it. If the
 * view does not handle it, normal dispatch follows.
 */
package com.pribevan.profiler.personal;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapWrapperLayout extends RelativeLayout {
   private Marker marker;
   private GoogleMap map;
   private View targetView;
   private int yOffset;

   public MapWrapperLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
       boolean retVal = false;

       if (marker != null && marker.isInfoWindowShown() && map != null && targetView != null){
           Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
           Point targetPoint = new Point();
           // The view is taken to sit centred above the marker. With the marker at (400,600), a
           // 200x100 view and yOffset 20, its origin is (300,480), so a touch at (350,500) arrives
           // as (50,20).
           targetPoint.x = markerPoint.x-targetView.getWidth() /2;
           targetPoint.y = markerPoint.y-targetView.getHeight()- yOffset;
           // A copy is offset so that the original event keeps its coordinates for super; recycle
           // frees the copy.
           MotionEvent offsetEvent = MotionEvent.obtain(ev);
           offsetEvent.offsetLocation(-targetPoint.x, -targetPoint.y);
           retVal = targetView.dispatchTouchEvent(offsetEvent);
           offsetEvent.recycle();
        }
       if (!retVal) {
           retVal = super.dispatchTouchEvent(ev);
       }
       return retVal;
   }

}
