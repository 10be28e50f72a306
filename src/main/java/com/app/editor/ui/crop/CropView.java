/*
 * Shows an image file scaled to fit the view inside a padding margin and centred, and lets the
 * user draw freehand strokes onto a transparent layer the same size as the scaled image. Each
 * touch move replaces the path with one segment in bitmap coordinates. Each draw paints that
 * segment onto the layer, draws the image and then the layer at the centring offset, and covers
 * the four margins with the overlay fill. getCropBitmap merges the layer into the scaled image.
 * setImgUris relies on viewWidth and viewHeight, so it needs a measure pass first.
 */
package com.app.editor.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import core.support.ui.widget.util.DensityUtil;

public class CropView extends View {
    /**
     * Scaled, mutable copy that is displayed and that getCropBitmap draws into; sourceBitmap keeps
     * the full-size decode.
     */
    public Bitmap imageBitmap;
    public Bitmap scratchBitmap;
    public Canvas scratchCanvas;
    public Path path;
    public Paint strokePaint;
    public Paint overlayPaint;
    public int lastX, lastY;
    public String strokeColor = "#ffffff"; // 默认画笔颜色
    public int viewWidth, viewHeight;
    public Bitmap sourceBitmap;
    /**
     * Minimum pixel margin on each side, used when fitting the image.
     */
    public int padding;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.parseColor("#f5f5f5"));
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(strokeColor));
        // Widths are given in dp and stored in pixels, as in setStrokeWidth.
        strokePaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), 1));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        padding = DensityUtil.dipToPx(getContext(), 10);
        DensityUtil.dipToPx(getContext(), 10);
    }

    public void setStrokeColor(String color) {
        strokeColor = color;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        strokePaint.setColor(Color.parseColor(color));
    }

    public void setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), width));
    }

    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        sourceBitmap = BitmapFactory.decodeFile(path);
        // A path that cannot be decoded leaves the view empty; getCropBitmap then returns null.
        if (sourceBitmap == null)
            return;

        int originalWidth = sourceBitmap.getWidth();
        int originalHeight = sourceBitmap.getHeight();
        // Fit-inside scaling: for a 1080x1920 view, 30 px padding and a 4000x3000 image,
        // widthRatio 0.255 and heightRatio 0.62 give min 0.255, so the result is 1020x765.
        double widthRatio = (viewWidth - 2 * padding) * 1.0 / originalWidth;
        double heightRatio = (viewHeight - 2 * padding) * 1.0 / originalHeight;
        double scaleRatio = Math.min(widthRatio, heightRatio);
        int newWidth = (int) (originalWidth * scaleRatio);
        int newHeight = (int) (originalHeight * scaleRatio);
        // The copy is mutable, which getCropBitmap needs in order to wrap it in a Canvas.
        imageBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true)
                .copy(Bitmap.Config.ARGB_8888, true);

        int left = viewWidth / 2 - imageBitmap.getWidth() / 2;
        int top = viewHeight / 2 - imageBitmap.getHeight() / 2;
        int right = viewWidth / 2 + imageBitmap.getWidth() / 2;
        int bottom = viewHeight / 2 + imageBitmap.getHeight() / 2;

        scratchCanvas = new Canvas();
        // Starts fully transparent, so until strokes arrive, drawing it over the image changes
        // nothing; strokes outside its bounds are clipped.
        scratchBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        scratchCanvas.setBitmap(scratchBitmap);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null || scratchCanvas == null)
            return;

        if (path == null) {
            path = new Path();
        }
        // The segment goes onto the persistent layer, not the view canvas, because the path holds
        // only the latest segment and earlier ones survive only in scratchBitmap.
        scratchCanvas.drawPath(path, strokePaint);
        // Centring offset: with a 1080x1920 view and a 1020x765 image it is (540-510, 960-382) =
        // (30, 578).
        canvas.drawBitmap(imageBitmap, viewWidth / 2 - imageBitmap.getWidth() / 2, viewHeight / 2 - imageBitmap.getHeight() / 2, overlayPaint);
        canvas.drawBitmap(scratchBitmap, viewWidth / 2 - imageBitmap.getWidth() / 2, viewHeight / 2 - imageBitmap.getHeight() / 2, overlayPaint);

        // These strips cover everything outside the image rectangle with the opaque fill,
        // overlapping at the corners, and hide any part of the image that spills past the view.
        Rect topRect = new Rect(0, 0, viewWidth, viewHeight / 2 - imageBitmap.getHeight() / 2);
        Rect leftRect = new Rect(0, 0, viewWidth / 2 - imageBitmap.getWidth() / 2, viewHeight);
        Rect rightRect = new Rect(viewWidth / 2 - imageBitmap.getWidth() / 2 + imageBitmap.getWidth(), 0, viewWidth, viewHeight);
        Rect bottomRect = new Rect(0, viewHeight / 2 - imageBitmap.getHeight() / 2 + imageBitmap.getHeight(), viewWidth, viewHeight);

        canvas.drawRect(topRect, overlayPaint);
        canvas.drawRect(leftRect, overlayPaint);
        canvas.drawRect(rightRect, overlayPaint);
        canvas.drawRect(bottomRect, overlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            // A press only records the anchor, so a tap without movement adds no stroke.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (imageBitmap == null) {
                    break;
                }
                // Segment coordinates are translated into the centered bitmap's space
                path = new Path();
                // Touch point minus centring offset: with offset (30, 578), a touch at (100, 500)
                // maps to (70, -78), which lies above the bitmap and is clipped.
                path.moveTo(lastX - (viewWidth / 2 - imageBitmap.getWidth() / 2), lastY - (viewHeight / 2 - imageBitmap.getHeight() / 2));
                path.lineTo(x - (viewWidth / 2 - imageBitmap.getWidth() / 2), y - (viewHeight / 2 - imageBitmap.getHeight() / 2));
                lastX = x;
                lastY = y;
                invalidate();
                break;
        }
        // Returning true for every event keeps the move events coming after ACTION_DOWN.
        return true;
    }

    public Bitmap getCropBitmap() {
        // This merges the strokes into imageBitmap in place and returns that same object, not a
        // copy; null while no image is loaded.
        if (imageBitmap == null)
            return null;
        Canvas canvas = new Canvas(imageBitmap);
        // Transparent layer pixels leave the image as it is, and the fill paint's alpha of 255
        // keeps stroke opacity unchanged.
        canvas.drawBitmap(scratchBitmap, 0, 0, overlayPaint);
        return imageBitmap;
    }

    public void recycleBitmaps() {
        if (imageBitmap != null) {
            imageBitmap.recycle();
            // Nulling the fields makes onDraw return early and getCropBitmap return null.
            imageBitmap = null;
        }
        if (scratchBitmap != null) {
            scratchBitmap.recycle();
            scratchBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    public void setEraseMode() {
        // DST_OUT clears layer pixels under the stroke; only the layer is drawn with strokePaint,
        // so this erases strokes and never the image.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void clearEraseMode() {
        // Besides removing the transfer mode, this restores the stored stroke colour.
        strokePaint.setColor(Color.parseColor(strokeColor));
        strokePaint.setXfermode(null);
    }
}
