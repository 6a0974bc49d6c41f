package com.baidu.pplatform.comapi.map.base;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the engine's map of a view on the GL thread; after each frame the recycle listener
 * releases the layers queued for recycling.
 */
public class MapRenderer implements GLSurfaceView.Renderer {

    public interface RecycleListener {
        void onRecycle();
    }

    /**
     * Weak, so the renderer does not keep the view alive; frames are skipped once the view is
     * gone.
     */
    private final WeakReference<BaseGLMapView> viewRef;
    private final RecycleListener recycleListener;
    private int baseMapId;
    public int w_old;
    public int h_old;
    /** Frames drawn since the last size change before the engine took the new size. */
    public int resize_tries;

    public MapRenderer(WeakReference<BaseGLMapView> viewRef, RecycleListener recycleListener) {
        this.viewRef = viewRef;
        this.recycleListener = recycleListener;
    }

    public void setBaseMapId(int baseMapId) {
        this.baseMapId = baseMapId;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        w_old = width;
        h_old = height;
        resize_tries = 0;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        BaseGLMapView view = viewRef.get();
        if (view == null || view.getController() == null || view.getController().getBaseMap() == null) {
            return;
        }
        // Only the first frame after onSurfaceChanged resizes the engine; later frames just count
        // up.
        if (resize_tries++ == 0) {
            view.getController().getBaseMap().Resize(w_old, h_old);
        }
        view.getController().getBaseMap().Draw(baseMapId);
        // Runs after every drawn frame and never for skipped ones.
        recycleListener.onRecycle();
    }
}
