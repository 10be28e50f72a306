/*
 * Shows one decoded image, scaled to fit the view with a margin of handleRadius on each side, and
 * draws a crop box over it with a handle at the middle of each edge that the user can drag to
 * resize the box inside the image. setImgUris must run after onMeasure has stored viewWidth and
 * viewHeight, because it uses them to scale the image and to place both the image bounds and the
 * first crop box. onTouchEvent picks one edge on ACTION_DOWN and moves only that edge on
 * ACTION_MOVE, and onDraw repaints from the shared crop and image fields. getCropBitmap and
 * getCrop9Bitmap cut the box out of the scaled bitmap, and release recycles the bitmaps the view
 * holds.
 */
package com.alsarel.fkkdle.vbfnui.coprds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import core.support.ui.widget.util.DensityUtil;

public class CropView extends View {
    /**
     * sourceBitmap is the scaled copy that is drawn and cropped; after scaling, decodedBitmap is
     * read again only by release.
     */
    public Bitmap sourceBitmap;
    public Bitmap decodedBitmap;
    public Bitmap croppedBitmap;
    public int viewWidth, viewHeight; // 视图宽高

    // 裁剪框坐标（相对于视图）
    public int cropLeft, cropRight, cropTop, cropBottom;


    public int dragMode = 0; // 当前拖拽的边:0未拖拽,1-4对应下面的拖拽常量
    // 拖拽处理
    private static final int FREE_TOP_DRAG = 1;        // 顶部拖拽
    private static final int FREE_BOTTOM_DRAG = 2;    // 底部拖拽
    private static final int FREE_LEFT_DRAG = 3;      // 左侧拖拽
    private static final int FREE_RIGHT_DRAG = 4;     // 右侧拖拽

    // 图片边界
    public int imageLeft;
    public int imageRight;
    public int imageTop;
    public int imageBottom;

    public int downX, downY;



    // 绘制相关
    public Paint borderPaint;
    public Paint gridPaint;
    public Paint fillPaint;
    /**
     * handleRadius is 10dp in pixels. Circles are drawn with half of it, the touch zones reach two
     * or four times it from an edge, and it is also the gap that opposite edges must keep between
     * them.
     */
    public int handleRadius; // 固定半径

    public ArrayList<Bitmap> cropBitmaps; // 裁剪后的Bitmap列表

    /**
     * 获取裁剪后的九个Bitmap
     * 顺序为从左到右、从上到下
     */
    public ArrayList<Bitmap> getCrop9Bitmap() {
        // Each call builds a new list and replaces the field. Cell size is the box size divided by
        // three, rounded down, so up to two pixels at the right and bottom can go unused; a 1000
        // by 600 box gives 333 by 200 cells, with the third column starting 666 pixels from the
        // box's left edge.
        cropBitmaps = new ArrayList<>();
        if (sourceBitmap == null) return cropBitmaps;
        int cropSpaceWidth = (cropRight - cropLeft) * 1 / 3;
        int cropSpaceHeight = (cropBottom - cropTop) * 1 / 3;
        // 第一行
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft, cropTop - imageTop, cropSpaceWidth, cropSpaceHeight));
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft + cropSpaceWidth, cropTop - imageTop, cropSpaceWidth, cropSpaceHeight));
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft + cropSpaceWidth * 2, cropTop - imageTop, cropSpaceWidth, cropSpaceHeight));
        // 第二行
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft, cropTop - imageTop + cropSpaceHeight, cropSpaceWidth, cropSpaceHeight));
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft + cropSpaceWidth, cropTop - imageTop + cropSpaceHeight, cropSpaceWidth, cropSpaceHeight));
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft + cropSpaceWidth * 2, cropTop - imageTop + cropSpaceHeight, cropSpaceWidth, cropSpaceHeight));
        // 第三行
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft, cropTop - imageTop + cropSpaceHeight * 2, cropSpaceWidth, cropSpaceHeight));
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft + cropSpaceWidth, cropTop - imageTop + cropSpaceHeight * 2, cropSpaceWidth, cropSpaceHeight));
        cropBitmaps.add(Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft + cropSpaceWidth * 2, cropTop - imageTop + cropSpaceHeight * 2, cropSpaceWidth, cropSpaceHeight));
        return cropBitmaps;
    }
    /**
     * Returns the crop box as a new bitmap cut from the scaled sourceBitmap, so its size is in
     * view pixels, not in pixels of the decoded file. It is null until setImgUris has decoded an image.
     */
    public Bitmap getCropBitmap() {
        if (sourceBitmap == null) return null;
        // For example, with imageLeft 30 and cropLeft 130 the cut starts at x 100 of sourceBitmap.
        croppedBitmap = Bitmap.createBitmap(sourceBitmap, cropLeft - imageLeft, cropTop - imageTop,
                cropRight - cropLeft, cropBottom - cropTop);
        return croppedBitmap;
    }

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
    /**
     * Only the value 9 changes anything, adding the three by three grid in onDraw; getCrop9Bitmap
     * does not read this field.
     */
    public int cropType = 1;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // The bitmap is drawn at the same centred position that setImgUris used for imageLeft
            // and imageTop, so crop coordinates match the pixels on screen.
            canvas.drawBitmap(sourceBitmap, viewWidth / 2 - sourceBitmap.getWidth() / 2, viewHeight / 2 - sourceBitmap.getHeight() / 2, fillPaint);
            canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, borderPaint);
            // 在四条边的中点绘制拖拽手柄
            canvas.drawCircle(cropLeft / 2 + cropRight / 2, cropTop, handleRadius / 2, fillPaint);
            canvas.drawCircle(cropRight, cropTop / 2 + cropBottom / 2, handleRadius / 2, fillPaint);
            canvas.drawCircle(cropLeft / 2 + cropRight / 2, cropBottom, handleRadius / 2, fillPaint);
            canvas.drawCircle(cropLeft, cropTop / 2 + cropBottom / 2, handleRadius / 2, fillPaint);
            // 九宫格类型时绘制九宫格的线
            if (cropType == 9) {
                // 绘制网格线
                canvas.drawLine(cropLeft + (cropRight - cropLeft) / 3, cropTop, cropLeft + (cropRight - cropLeft) / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft + (cropRight - cropLeft) * 2 / 3, cropTop, cropLeft + (cropRight - cropLeft) * 2 / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 1 / 3, cropRight, cropTop + (cropBottom - cropTop) * 1 / 3, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 2 / 3, cropRight, cropTop + (cropBottom - cropTop) * 2 / 3, gridPaint);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the measured size; the raw spec sizes below become the area
        // setImgUris fits the image into, and an image already loaded is not rescaled if the view
        // is measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取父容器给的宽度
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // 记录视图宽度
        viewWidth = widthSpecSize;

        // 获取父容器给的高度
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // 记录视图高度
        viewHeight = heightSpecSize;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int xx = (int) event.getX();
        int yy = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = xx;
                downY = yy;
                // Reset first, so a touch outside every handle zone moves nothing during the
                // following moves.
                dragMode = 0;
                // 顶部
                if (xx > (cropLeft / 2 + cropRight / 2) - handleRadius * 2 && xx < (cropLeft / 2 + cropRight / 2) + handleRadius * 2) {
                    if (yy > cropTop - handleRadius * 2 && yy < cropTop + handleRadius * 2) {
                        dragMode = FREE_TOP_DRAG;
                        break;
                    }
                }
                // 底部
                if (downX > (cropLeft / 2 + cropRight / 2) - handleRadius * 2 && downX < (cropLeft / 2 + cropRight / 2) + handleRadius * 2) {
                    if (downY > cropBottom - handleRadius * 2 && downY < cropBottom + handleRadius * 2) {
                        dragMode = FREE_BOTTOM_DRAG;
                        break;
                    }
                }
                // 左边
                if (downX > cropLeft - handleRadius * 4 && downX < cropLeft + handleRadius * 4) {
                    if (downY > cropTop / 2 + cropBottom / 2 - handleRadius * 2 && downY < cropTop / 2 + cropBottom / 2 + handleRadius * 2) {
                        dragMode = FREE_LEFT_DRAG;
                        break;
                    }
                }
                // 右边
                if (downX > cropRight - handleRadius * 4 && downX < cropRight + handleRadius * 4) {
                    if (downY > cropTop / 2 + cropBottom / 2 - handleRadius * 2 && downY < cropTop / 2 + cropBottom / 2 + handleRadius * 2) {
                        dragMode = FREE_RIGHT_DRAG;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move sets the chosen edge to the finger position only if it stays inside the
                // image bounds and more than handleRadius from the opposite edge. Out of range
                // positions are ignored, not clamped, so the edge stays at its last accepted
                // value: with cropBottom 1215 and handleRadius 30, newTop 1190 is rejected because
                // it is not below 1185.
                switch (dragMode) {
                    case FREE_TOP_DRAG:
                        int newTop = (int) event.getY();
                        if (newTop >= imageTop && newTop < cropBottom - handleRadius) { // 保留间隙防止交叉
                            cropTop = newTop;
                            invalidate();
                        }
                        break;
                    case FREE_BOTTOM_DRAG:
                        int newBottom = (int) event.getY();
                        if ((newBottom > cropTop + handleRadius) && newBottom <= imageBottom)  { // 保留间隙防止交叉
                            cropBottom = newBottom;
                            invalidate();
                        }
                        break;
                    case FREE_LEFT_DRAG:
                        int newLeft = (int) event.getX();
                        if (newLeft >= imageLeft && newLeft < cropRight - handleRadius) {
                            cropLeft = newLeft;
                            invalidate();
                        }
                        break;
                    case FREE_RIGHT_DRAG:
                        int newRight = (int) event.getX();
                        if ((newRight > cropLeft + handleRadius) && newRight <= imageRight) {
                            cropRight = newRight;
                            invalidate();
                        }
                        break;
                }
                Log.e("123:", "location:" + dragMode + "===top:" + cropTop + "===bottom:" + cropBottom + "===left:" + cropLeft + "===right:" + cropRight);
                break;
        }


        // Returning true for every action keeps the rest of each gesture coming to this view.
        // ACTION_UP is not handled, so dragMode keeps its value until the next ACTION_DOWN resets
        // it.
        return true;
    }

    /**
     * 设置裁剪类型，为 9 时绘制九宫格线
     *
     * @param cropType 裁剪类型
     */
    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        // BitmapFactory.decodeFile returns null when the file cannot be decoded; the view then
        // stays empty and the crops below come back empty, which saving reports as a failure.
        decodedBitmap = BitmapFactory.decodeFile(path);
        if (decodedBitmap == null) return;
        int cropWidth = decodedBitmap.getWidth();
        int cropHeight = decodedBitmap.getHeight();
        // 计算缩放比例，使图片完整显示在视图内（四周留出手柄的边距）
        double scaleX = (viewWidth - handleRadius * 2) * 1.0 / cropWidth;
        double scaleY = (viewHeight - handleRadius * 2) * 1.0 / cropHeight;
        double scale = Math.min(scaleX, scaleY); // 使用较小缩放比例确保图片完整可见

        // 创建缩放后的Bitmap
        sourceBitmap = Bitmap.createScaledBitmap(
                decodedBitmap,
                (int)(cropWidth * scale),
                (int)(cropHeight * scale),
                true
        );
        // The crop box starts equal to the image bounds, covering the whole image.
        cropTop = viewHeight / 2 - sourceBitmap.getHeight() / 2; // 缩放后的Top值
        cropBottom = viewHeight / 2 + sourceBitmap.getHeight() / 2; // 缩放后的Bottom值
        cropLeft = viewWidth / 2 - sourceBitmap.getWidth() / 2; // 缩放后的Left值
        cropRight = viewWidth / 2 + sourceBitmap.getWidth() / 2; // 缩放后的Right值

        // 计算图片在视图中的边界
        imageTop = viewHeight / 2 - sourceBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + sourceBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - sourceBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + sourceBitmap.getWidth() / 2;
        invalidate();
    }

    // 释放资源
    public void release() {
        // Afterwards sourceBitmap is null, so onDraw draws nothing, getCropBitmap returns null and
        // getCrop9Bitmap returns an empty list until setImgUris is called again.
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
        if (cropBitmaps != null) {
            cropBitmaps.clear();
            cropBitmaps = null;
        }
    }

    public final void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#288DFF"));
        borderPaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), 2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#FFFFFF"));
        gridPaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), 1));
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#288DFF"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // This runs from the constructor, so handleRadius is set before setImgUris uses it for the
        // margins.
        handleRadius = DensityUtil.dipToPx(getContext(), 10);
    }
}
