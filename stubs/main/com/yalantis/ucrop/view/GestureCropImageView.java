/* Small working replacement for the uCrop crop screen: only the members this app calls. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.wallpaper.GestureListener;
import crop.ZoomAnimation;

/**
 * The image under the crop frame: the frame is a square of the image's short side divided by the
 * scale, centred at (centerX, centerY) in image pixels. Double tap zooms, scroll pans.
 */
public class GestureCropImageView extends ImageView {
    public final GestureDetector detector;
    public ZoomAnimation M;
    public Bitmap bitmap;
    public float currentScale = 1;
    public float centerX;
    public float centerY;

    public GestureCropImageView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureListener(this));
        setScaleType(ScaleType.MATRIX);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        centerX = bitmap.getWidth() / 2f;
        centerY = bitmap.getHeight() / 2f;
        setImageBitmap(bitmap);
        update();
    }

    public float getMaxScale() { return 4; }

    public float getCurrentScale() { return currentScale; }

    public float getDoubleTapTargetScale() { return currentScale * 2; }

    public float frameSide() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight()) / currentScale;
    }

    /** Zooms to the scale (1 up to the maximum), keeping the frame inside the image. */
    public void zoomTo(float scale, float x, float y) {
        currentScale = Math.max(1, Math.min(getMaxScale(), scale));
        update();
    }

    /** Pans the image by dx, dy view pixels. */
    public void f(float dx, float dy) {
        float pixels = frameSide() / Math.max(1, Math.min(getWidth(), getHeight()));
        centerX -= dx * pixels;
        centerY -= dy * pixels;
        update();
    }

    public void update() {
        float half = frameSide() / 2;
        centerX = Math.max(half, Math.min(bitmap.getWidth() - half, centerX));
        centerY = Math.max(half, Math.min(bitmap.getHeight() - half, centerY));
        float view = Math.max(1, Math.min(getWidth(), getHeight()));
        Matrix matrix = new Matrix();
        matrix.setTranslate(half - centerX, half - centerY);
        matrix.postScale(view / frameSide(), view / frameSide());
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) update();
    }

    /** The framed square of the image. */
    public Bitmap crop() {
        int side = Math.round(frameSide());
        int left = Math.max(0, Math.min(bitmap.getWidth() - side, Math.round(centerX - side / 2f)));
        int top = Math.max(0, Math.min(bitmap.getHeight() - side, Math.round(centerY - side / 2f)));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || true;
    }
}
