/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt and renders nothing): a
 * SurfaceView for the engine's frames and, above it, the view that holds the preserved content.
 * When the window loses focus or the activity pauses, the last frame is copied into that view's
 * background; only the private hidePreservedContent() clears it again.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private final EngineSurface surface;
    private final PreservedContent preserved;

    public UnityPlayer(Context context) {
        super(context);
        surface = new EngineSurface(context);
        preserved = new PreservedContent(context);
        preserved.setVisibility(GONE);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(preserved, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unity's own pause() also pauses the engine. This one only copies the current frame, and when
     * the view has not been laid out yet (zero width or height) it does nothing.
     */
    public void pause() {
        preserveFrame();
    }

    /**
     * Unity passes both focus changes on to the engine. Here a gain of focus is ignored, and a
     * loss only copies the frame.
     */
    public void windowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            preserveFrame();
        }
    }

    private void preserveFrame() {
        if (surface.getWidth() == 0 || surface.getHeight() == 0) {
            return;
        }
        preserved.frame = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(surface, preserved.frame, preserved, new Handler(Looper.getMainLooper()));
    }

    private void hidePreservedContent() {
        preserved.setBackground(null);
        preserved.setVisibility(GONE);
    }

    /** Shows the copied frame over the surface once the copy has finished. */
    static final class PreservedContent extends View implements PixelCopy.OnPixelCopyFinishedListener {
        Bitmap frame;

        PreservedContent(Context context) {
            super(context);
        }

        @Override
        public void onPixelCopyFinished(int copyResult) {
            if (copyResult == PixelCopy.SUCCESS) {
                setBackground(new BitmapDrawable(getResources(), frame));
                setVisibility(VISIBLE);
            }
        }
    }

    /** The engine's render target: its holder hands out the surface the engine draws into. */
    static final class EngineSurface extends SurfaceView {
        private Surface target;
        private SurfaceHolder holder;

        EngineSurface(Context context) {
            super(context);
        }

        /**
         * SurfaceView's own holder hands out the surface shown on screen. This holder gives
         * getSurface() a Surface over a SurfaceTexture instead, so whatever is drawn into it never
         * appears in this view. Every other call goes to the real holder.
         */
        @Override
        public SurfaceHolder getHolder() {
            if (holder == null) {
                holder = new EngineHolder(super.getHolder(), this);
            }
            return holder;
        }

        Surface target() {
            if (target == null) {
                target = new Surface(new SurfaceTexture(0));
            }
            return target;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (target != null) {
                target.release();
                target = null;
            }
        }
    }

    private static final class EngineHolder implements SurfaceHolder {
        private final SurfaceHolder base;
        private final EngineSurface view;

        EngineHolder(SurfaceHolder base, EngineSurface view) {
            this.base = base;
            this.view = view;
        }

        @Override
        public Surface getSurface() {
            return view.target();
        }

        @Override
        public void addCallback(Callback callback) {
            base.addCallback(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            base.removeCallback(callback);
        }

        @Override
        public boolean isCreating() {
            return base.isCreating();
        }

        @Override
        public void setType(int type) {
            base.setType(type);
        }

        @Override
        public void setFixedSize(int width, int height) {
            base.setFixedSize(width, height);
        }

        @Override
        public void setSizeFromLayout() {
            base.setSizeFromLayout();
        }

        @Override
        public void setFormat(int format) {
            base.setFormat(format);
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            base.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return base.lockCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return base.lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            base.unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            return base.getSurfaceFrame();
        }
    }
}
