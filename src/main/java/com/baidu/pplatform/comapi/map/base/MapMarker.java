/*
 * Holds a marker's id, type, location, pitch and tap listener and writes them into Bundles:
 * toBundle writes the full marker with its location converted to map coordinates, and
 * toRemoveBundle writes only the id and type.
 */
package com.baidu.pplatform.comapi.map.base;

import android.os.Bundle;

import com.baidu.lbsapi.panoramaview.OnTabMarkListener;
import com.baidu.lbsapi.tools.CoordinateUtil;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;

public class MapMarker {
	protected MarkerType mType;
	public GeoPoint mLocation;
	public String mId;
	public OnTabMarkListener mListener;
	public float mPitch;

	public enum MarkerType {
		graphic, text, item, ground, popup, logo
	}

	public void setOnTabMarkListener(OnTabMarkListener l) {
		mListener = l;
	}

	protected Bundle toBundle(Bundle bundle) {
		GeoPoint mapPoint = CoordinateUtil.toMapPoint(mLocation);
		bundle.putString("id", mId);
		bundle.putInt("location_x", mapPoint.getLongitudeE6());
		bundle.putInt("location_y", mapPoint.getLatitudeE6());
		// The type is sent as its ordinal, so reordering MarkerType changes the values that are
		// sent.
		bundle.putInt("type", mType.ordinal());
		bundle.putFloat("pitch", mPitch);
		return bundle;
	}

	protected Bundle toRemoveBundle(Bundle bundle) {
		bundle.putString("id", mId);
		bundle.putInt("type", mType.ordinal());
		return bundle;
	}

	public void setPitch(float p) {
		mPitch = p;
	}
}
