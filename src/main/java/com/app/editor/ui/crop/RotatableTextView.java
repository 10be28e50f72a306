/*
 * Shows a picture scaled to fit inside the view and lets the user place one line of text over it,
 * in a bordered box that can be dragged, resized and rotated through a corner handle, or removed
 * through a mirrored delete icon. setImgUris fits the image once the view has been measured, and
 * setText and setTextColor set the label. onDraw lazily builds the box and handle rectangles from
 * the shared centre, size and rotation fields, and onTouchEvent rewrites those same fields as the
 * finger moves. getCropBitmap then paints the text, with the same rotation, into the fitted image
 * in that image's own pixel coordinates.
 */
package com.app.editor.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import core.support.ui.widget.util.DensityUtil;
import com.dh.camera.memorizing.R;

/**
 * 可旋转文字视图
 * 支持：拖动 / 拖拽手柄缩放+旋转 / 删除
 */
public class RotatableTextView extends View {

    public Bitmap backupBitmap;

    // 拖动相关
    private static final int MODE_NONE = 0;
    private static final int MODE_ROTATE_SCALE = 1;
    private static final int MODE_DELETE = 2;
    private static final int MODE_MOVE = 3;

    /**
     * Chosen on ACTION_DOWN by which area the finger hits and read on each ACTION_MOVE; in
     * MODE_NONE and MODE_DELETE, moves do nothing.
     */
    public int mode = MODE_NONE;
    public int downX, downY;

    /**
     * Half the diagonal of the text box when the handle is grabbed; each move divides the finger's
     * distance from the centre by it to get the scale factor.
     */
    public double startDistance = 0;
    public int startTextSize;
    /**
     * Same object as textRect at touch-down; it keeps its down-time edges because textRect is only
     * ever replaced, never changed in place.
     */
    public RectF startRect;

    /**
     * Rotation pivot and text centre in view pixels; zero until the first image load moves it to
     * the image centre.
     */
    public int centerX, centerY;
    /**
     * Text box before rotation, in view coordinates; null means the next onDraw rebuilds it from
     * the current text width and centre.
     */
    public RectF textRect;
    /**
     * Bounds of the scale/rotate icon, which is drawn without rotation; null until a draw with
     * text, and again after resetBounds.
     */
    public Rect scaleRect;
    public Rect deleteRect;

    public Bitmap scaleIcon;
    public Bitmap deleteIcon;

    /**
     * Degrees passed to Canvas.rotate around the centre; positive turns clockwise on screen.
     */
    public int rotation = 0;
    public int handleRadiusValue = 0;

    // 文字属性
    public String text = "";
    public int textSize;
    public int boxHeight;
    public int padding;
    public String textColor = "#ffffff";

    public Paint textPaint;
    public Paint framePaint;
    public Paint borderPaint;
    /**
     * Mutable fitted copy of the loaded image, drawn centred in the view and written into by
     * getCropBitmap.
     */
    public Bitmap cropBitmap;           // 背景
    public Bitmap sourceBitmap;         // 原始图

    public ArrayList<Bitmap> bitmapList;

    public int viewWidth, viewHeight;
    public int imageLeft, imageTop, imageRight, imageBottom;

    public RotatableTextView(Context ctx) { this(ctx, null); }
    public RotatableTextView(Context ctx, AttributeSet attrs) { this(ctx, attrs, 0); }

    public RotatableTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initPaints();
    }

    /** 将文字绘制到底图上并返回底图 */
    public Bitmap getCropBitmap() {
        // Draws straight into cropBitmap, so each call writes the text into the base image for
        // good; repeated calls stack copies of the text. Null while no image is loaded.
        if (cropBitmap == null) return null;
        Canvas canvas = new Canvas(cropBitmap);
        canvas.save();

        // dx and dy are where the bitmap's top-left sits in the view, so subtracting them turns
        // view coordinates into bitmap pixels, e.g. a 1080x1500 view with a 1020x510 bitmap gives
        // dx 30 and dy 495, so centre x 540 becomes 510.
        int dx = (viewWidth / 2) - cropBitmap.getWidth() / 2;
        int dy = (viewHeight / 2) - cropBitmap.getHeight() / 2;
        canvas.rotate(rotation, centerX - dx, centerY - dy);

        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // fm.top is negative and fm.bottom positive, so subtracting their average centres the
        // glyphs vertically on the point; only the text is drawn here, not the box or icons.
        int baseline = (int) (centerY - dy - fm.top / 2 - fm.bottom / 2);
        canvas.drawText(text, centerX - dx, baseline, textPaint);

        canvas.restore();
        return cropBitmap;
    }

    /** 获取当前文字 */
    public String getText() {
        return text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cropBitmap != null) {
            int left = viewWidth / 2 - cropBitmap.getWidth() / 2;
            int top = viewHeight / 2 - cropBitmap.getHeight() / 2;
            canvas.drawBitmap(cropBitmap, left, top, framePaint);
        }

        // With no text, neither the box, the icons nor the masks are drawn.
        if (text == null || text.isEmpty()) return;

        // 绘制文字
        canvas.save();
        // Only the box and the text are drawn inside this rotation; the icons below are placed
        // without it.
        canvas.rotate(rotation, centerX, centerY);
        textPaint.setTextSize(textSize);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int textW = bounds.width();
        bounds.height();

        // Built once per reset: 25dp of margin on each side of the measured text width, boxHeight
        // tall; after that only the touch handler changes it.
        if (textRect == null) {
            textRect = new RectF(
                    centerX - textW / 2 - DensityUtil.dipToPx(getContext(), 25),
                    centerY - boxHeight / 2,
                    centerX + textW / 2 + DensityUtil.dipToPx(getContext(), 25),
                    centerY + boxHeight / 2
            );
        }

        canvas.drawRoundRect(textRect, DensityUtil.dipToPx(getContext(), 4), DensityUtil.dipToPx(getContext(), 4), borderPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // textPaint aligns text to the centre, so x is the box centre; the baseline uses the same
        // formula as getCropBitmap.
        int baseline = (int) (textRect.centerY() - fm.top / 2 - fm.bottom / 2);
        canvas.drawText(text, textRect.centerX(), baseline, textPaint);
        canvas.restore();

        Rect scaleIconSrc = new Rect(0, 0, scaleIcon.getWidth(), scaleIcon.getHeight());
        if (scaleRect == null) {
            // Centred on the box's bottom-right corner and 20dp square, the same size
            // handleRadiusValue gives it during a drag.
            scaleRect = new Rect(
                    (int) (textRect.right - DensityUtil.dipToPx(getContext(), 10)),
                    (int) (textRect.bottom - DensityUtil.dipToPx(getContext(), 10)),
                    (int) (textRect.right + DensityUtil.dipToPx(getContext(), 10)),
                    (int) (textRect.bottom + DensityUtil.dipToPx(getContext(), 10))
            );
        }

        canvas.drawBitmap(scaleIcon, scaleIconSrc, scaleRect, framePaint);

        Rect deleteIconSrc = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());

        // The delete icon mirrors the scale icon through the text centre, e.g. centre x 500, scale
        // icon left 590 and 10dp = 30px give a scale icon centre of 620 and a delete icon centre
        // of 380.
        int deleteLeft = snapHorizontal(textRect, scaleRect);
        int deleteTop = snapVertical(textRect, scaleRect);

        deleteRect = new Rect(
                deleteLeft - DensityUtil.dipToPx(getContext(), 10),
                deleteTop - DensityUtil.dipToPx(getContext(), 10),
                deleteLeft + DensityUtil.dipToPx(getContext(), 10),
                deleteTop + DensityUtil.dipToPx(getContext(), 10)
        );

        canvas.drawBitmap(deleteIcon, deleteIconSrc, deleteRect, framePaint);

        // 底图四周的遮罩
        if (cropBitmap == null) return;
        // These strips are filled with framePaint outside the image, hiding any part of the box or
        // icons that reaches past it.
        Rect topMask = new Rect(0, 0,viewWidth, viewHeight / 2 - cropBitmap.getHeight() / 2);
        Rect leftMask = new Rect(0, 0,viewWidth / 2 - cropBitmap.getWidth() / 2, viewHeight);
        Rect rightMask = new Rect(viewWidth / 2 + cropBitmap.getWidth() / 2, 0,viewWidth, viewHeight );
        Rect bottomMask = new Rect(0, viewHeight / 2 + cropBitmap.getHeight() / 2, viewWidth,viewHeight);
        canvas.drawRect(topMask, framePaint);
        canvas.drawRect(leftMask, framePaint);
        canvas.drawRect(rightMask, framePaint);
        canvas.drawRect(bottomMask, framePaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // setImgUris and all the centring math rely on these, so an image should be loaded only
        // after the view is measured.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The handler always returns true so the view receives the whole gesture; ACTION_UP is not
        // handled, so mode stays set until the next touch-down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is nothing to hit until onDraw has built the box and handle.
                if (scaleRect == null || textRect == null) return true;
                downX = x;
                downY = y;
                mode = MODE_NONE;

                // 判断点击区域
                if (x > scaleRect.left - 20 && x < scaleRect.right + 20 &&
                        y > scaleRect.top - 20 && y < scaleRect.bottom + 20) {
                    // The scale handle is tested first, so it wins where its area overlaps the
                    // delete icon or the box; the 20 in these tests is raw pixels, not dp.
                    mode = MODE_ROTATE_SCALE;
                    startDistance = Math.sqrt(
                            (textRect.right / 2f - textRect.left / 2f) * (textRect.right / 2f - textRect.left / 2f) +
                                    (textRect.bottom / 2f - textRect.top / 2f) * (textRect.bottom / 2f - textRect.top / 2f)
                    );
                    startRect = textRect;
                    startTextSize = textSize;

                } else if (downX > deleteRect.left - 20 && downX < deleteRect.right + 20 &&
                        downY > deleteRect.top - 20 && downY < deleteRect.bottom + 20) {
                    // Tapping delete clears the text and its geometry at once, like clearText.
                    mode = MODE_DELETE;
                    text = "";
                    resetBounds();
                    invalidate();

                } else if (downY > textRect.top && downY < textRect.bottom) {
                    // This box test ignores rotation and checks the unrotated box around centerX.
                    if (downX > centerX - (textRect.right - textRect.left) / 2 &&
                            downX < centerX + (textRect.right - textRect.left) / 2) {
                        mode = MODE_MOVE;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ROTATE_SCALE) {
                    x = (int) event.getX();
                    y = (int) event.getY();

                    // For example, half sizes 200 and 75 give a startDistance of about 213.6, and
                    // a finger 320px from the centre scales by about 1.5, so the half sizes become
                    // 299 and 112 and a text size of 75 becomes 112.
                    double dist = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
                    int halfW = (int) ((startRect.right - centerX) * dist / startDistance);
                    int halfH = (int) ((startRect.bottom - centerY) * dist / startDistance);

                    // 计算旋转角度
                    int cornerX = centerX + halfW;
                    int cornerY = centerY + halfH;
                    // This is the angle at the centre between the new unrotated corner and the
                    // finger, from 0 to 180 degrees.
                    int deg = (int) computeAngle(cornerX, cornerY, x, y);

                    int newSize = (int) (startTextSize * dist / startDistance);
                    // Below 8dp the move is dropped before any field changes, so the box keeps its
                    // last size and angle.
                    if (newSize < DensityUtil.dipToPx(getContext(), 8)) return true;
                    textSize = newSize;

                    int radius = handleRadiusValue;
                    // The handle is recentred on the finger so it follows the drag.
                    scaleRect = new Rect(x - radius, y - radius, x + radius, y + radius);

                    textRect = new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);

                    // acos gives no sign, so the direction comes from where the finger lies
                    // against the new box: above its top or right of its right edge counts as
                    // anticlockwise, hence the negative value.
                    rotation = (y < textRect.top || x > textRect.right) ? -deg : deg;
                    Log.e("123:", "degrees:" + rotation);
                    invalidate();

                } else if (mode == MODE_MOVE) {
                    int moveX = (int) event.getX();
                    int moveY = (int) event.getY();

                    // The offset is taken from the current centre, not from the down point, so the
                    // centre jumps to the finger and both rects shift by the same amount to keep
                    // their place around it.
                    int offsetX = moveX - centerX;
                    int offsetY = moveY - centerY;

                    centerX += offsetX;
                    centerY += offsetY;

                    textRect = new RectF(
                            textRect.left + offsetX, textRect.top + offsetY,
                            textRect.right + offsetX, textRect.bottom + offsetY
                    );
                    scaleRect = new Rect(
                            scaleRect.left + offsetX, scaleRect.top + offsetY,
                            scaleRect.right + offsetX, scaleRect.bottom + offsetY
                    );

                    invalidate();
                }
                break;
        }
        return true;


    }

    /** 加载底图路径 */
    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);

        // Unmeasured, viewWidth and viewHeight are 0, the fitted size comes out non-positive and
        // createScaledBitmap throws.
        sourceBitmap = BitmapFactory.decodeFile(path);
        // A path that cannot be decoded keeps the image there was, if any.
        if (sourceBitmap == null) return;
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // The image is fitted inside the view less padding on every side, keeping its aspect
        // ratio, e.g. a 1080x1500 view with 30px padding and a 2000x1000 image gives
        // min(1020/2000, 1440/1000) = 0.51 and a 1020x510 result.
        double scale = Math.min(
                1.0 * (viewWidth - padding * 2) / w,
                1.0 * (viewHeight - padding * 2) / h
        );

        Bitmap scaled = Bitmap.createScaledBitmap(sourceBitmap, (int) (w * scale), (int) (h * scale), true);
        // The copy is mutable so that getCropBitmap can draw on it.
        cropBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);

        imageTop = viewHeight / 2 - cropBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + cropBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - cropBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + cropBitmap.getWidth() / 2;

        // Only the first load places the text at the image centre; later loads keep its position.
        if(centerX == 0 && centerY == 0) {
            centerX = imageLeft + (imageRight - imageLeft) / 2;
            centerY = imageTop + (imageBottom - imageTop) / 2;
        }

        invalidate();
    }

    /** 设置文字 */
    public void setText(String t) {
        // The stored colour is applied again, then resetBounds makes the next draw size the box to
        // the new text with the default size and no rotation.
        textPaint.setColor(Color.parseColor(textColor));
        text = t;
        resetBounds();
        invalidate();
    }

    /** 设置文字颜色 */
    public void setTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // textColor is changed.
        textPaint.setColor(Color.parseColor(color));
        textColor = color;
        invalidate();
    }

    /** 删除按钮位置：缩放按钮关于文字中心的对称点 */
    public final int snapVertical(RectF textRect, Rect scaleRect) {
        // Both branches reduce to 2*centerY minus the scale icon's centre y (top + 10dp), the
        // reflection through the text centre, which becomes the delete icon's centre.
        if (scaleRect.top > centerY) {
            int dis= scaleRect.top+ DensityUtil.dipToPx(getContext(), 10) - centerY;
            return centerY - dis;
        } else {
            int dis= centerY-scaleRect.top- DensityUtil.dipToPx(getContext(), 10) ;
            return centerY + dis;
        }
    }

    /**
     * The same reflection on x, taking left + 10dp as the scale icon's centre.
     */
    public final int snapHorizontal(RectF textRect, Rect scaleRect) {
        if (scaleRect.left > centerX) {
            int dis=scaleRect.left +DensityUtil.dipToPx(getContext(), 10) - centerX ;
            return centerX - dis;
        } else {
            int dis= centerX-DensityUtil.dipToPx(getContext(), 10) - scaleRect.left ;
            return centerX + dis;
        }
    }

    /** 初始化画笔 */
    public final void initPaints() {
        // This runs from the constructor, before any measure or image load; framePaint's light
        // fill draws both the bitmaps and the masks around the image.
        framePaint = new Paint();
        framePaint.setColor(Color.parseColor("#f5f5f5"));
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.FILL); // 填充

        // 文字边框
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
        borderPaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), 2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        // 文字
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 参数
        padding = DensityUtil.dipToPx(getContext(), 10);
        boxHeight = DensityUtil.dipToPx(getContext(), 50);
        // Text starts at half the box height, and resetBounds restores these same defaults.
        textSize = boxHeight / 2;
        handleRadiusValue = DensityUtil.dipToPx(getContext(), 10);

        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_money_del);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_money_scale);
    }

    public final void resetBounds() {
        boxHeight = DensityUtil.dipToPx(getContext(), 50);
        textSize = boxHeight / 2;
        // Nulling the rects makes onDraw rebuild them around the current centre, and touch-down
        // ignores touches until it has.
        textRect = null;
        scaleRect = null;
        rotation = 0;
    }

    public void clearText() {
        text = "";
        resetBounds();
        invalidate();
    }

    /** 释放资源 */
    public void releaseBitmaps() {
        if (backupBitmap != null) { backupBitmap.recycle(); backupBitmap = null; }
        // Afterwards cropBitmap is null, so onDraw draws no image and getCropBitmap returns null
        // until setImgUris runs again.
        if (cropBitmap != null) { cropBitmap.recycle(); cropBitmap = null; }
        if (sourceBitmap != null) { sourceBitmap.recycle(); sourceBitmap = null; }
        if (bitmapList != null) { bitmapList.clear(); bitmapList = null; }
    }

    /** 以文字中心为顶点，计算两点之间的夹角（度） */
    public final double computeAngle(double x1, double y1, double x2, double y2) {
        // The law of cosines is applied to the triangle centre, point 1, point 2, with c and b the
        // sides from the centre and a the side opposite it, e.g. centre (500,500), corner
        // (700,500) and finger (500,700) give c = b = 200, a ≈ 282.8, cos 0 and 90 degrees.
        double c = Math.hypot(centerX - x1, centerY - y1);
        double b = Math.hypot(centerX - x2, centerY - y2);
        double a = Math.hypot(x2 - x1, y2 - y1);
        Log.e("TAG", "c == " + c);
        Log.e("TAG", "b == " + b);
        Log.e("TAG", "a == " + a);
        double cosValue = (c * c + b * b - a * a) / (2 * b * c);
        Log.e("TAG", "cos == " + cosValue);
        // Rounding can push the ratio just past 1 for collinear points, which would make acos
        // return NaN.
        if (cosValue >= 1.0) cosValue = 1.0;
        return Math.toDegrees(Math.acos(cosValue));
    }

    // 空实现
    public void setEditType(int type) {
    }
}
