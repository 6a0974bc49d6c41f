/*
 * A daemon thread that sleeps until a frame has been requested and the shared rendering flag is
 * on, then calls onDrawFrame outside the lock. requestRender, resumeRendering and shutdown wake it
 * with notifyAll. shutdown or an interrupt ends the loop.
 */
package com.baidu.mapsdkplatform.comapi.map;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Renders a frame of its view's surface through the callback on each request, while rendering is
 * on, until it is shut down.
 */
public class RenderThread extends Thread {

    public interface RenderCallback {
        int onDrawFrame();
    }

    private final SurfaceTexture surfaceTexture;
    private final TextureView view;
    private final AtomicBoolean rendering;
    private final RenderCallback callback;
    /**
     * Starts true, so the first frame is drawn as soon as rendering is on.
     */
    private boolean requested = true;
    private boolean running = true;

    public RenderThread(SurfaceTexture surfaceTexture, TextureView view, AtomicBoolean rendering,
            RenderCallback callback) {
        super("MapRenderThread");
        this.surfaceTexture = surfaceTexture;
        this.view = view;
        this.rendering = rendering;
        this.callback = callback;
        setDaemon(true);
    }

    public synchronized void requestRender() {
        requested = true;
        notifyAll();
    }

    /**
     * Only clears the flag; a frame that has already passed the wait still draws.
     */
    public synchronized void pauseRendering() {
        rendering.set(false);
    }

    public synchronized void resumeRendering() {
        rendering.set(true);
        requestRender();
    }

    public synchronized void shutdown() {
        running = false;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                // Waits while running unless a request and the rendering flag are both present.
                while (running && !(requested && rendering.get())) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                // Cleared before drawing, so a request that arrives during a draw yields one more
                // frame.
                requested = false;
            }
            // Called outside the lock, so requestRender and shutdown never wait on a draw.
            callback.onDrawFrame();
        }
    }
}
