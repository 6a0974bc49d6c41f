/*
 * An overlay that exposes the id, optional extra bundle and type which OverlayDataProvider sends
 * to the engine; the extra bundle is null unless a subclass overrides getExtraBundle.
 */
package com.baidu.pplatform.comapi.map.overlay;

import android.os.Bundle;

import com.baidu.pplatform.comapi.map.base.MapController;
import com.baidu.pplatform.comapi.map.base.OverlayBase;

public abstract class OverlayLayer extends OverlayBase {

    String id = null;

    MapController mapController = null;

    public String getId() {
        return id;
    }

    public Bundle getExtraBundle() {
        return null;
    }

    public int getType() {
        return super.type;
    }
}
