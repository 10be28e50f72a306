/*
 * Runs an interactive sticker editor. A base image loaded from a file is scaled to fit the view
 * and centred. Stickers decoded from resources are laid over it, and touches move, scale, rotate
 * or delete the selected sticker. Each sticker is a StickerBean in the stickers list holding its
 * view-space rect, centre, angle, handle rect and delete rect; onDraw reads them, and ACTION_MOVE
 * replaces the bean at currentIndex and invalidates. setImgUris and addSticker place content from
 * viewWidth and viewHeight set in onMeasure, and getCropBitmap maps the stickers from view space
 * onto the scaled image.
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

import app.sticker.StickerBean;
import core.support.ui.widget.util.DensityUtil;

/**
 * 自定义贴纸控件
 */
public class StickerView extends View {
    /**
     * fillPaint draws every bitmap and also the light grey masks around the image; strokePaint
     * draws the white border of the selected sticker.
     */
    public Paint fillPaint;
    public Paint strokePaint;
    /**
     * Fitted, mutable copy made by setImgUris; onDraw centres it in the view and getCropBitmap
     * draws onto it.
     */
    public Bitmap imageBitmap;//底图bitmap
    /**
     * The decoded file at full size, kept only until recycleBitmaps.
     */
    public Bitmap sourceBitmap;
    /**
     * Only read by recycleBitmaps in this class.
     */
    public Bitmap backgroundBitmap; //背景图片
    public Bitmap deleteIcon;//删除图标
    public Bitmap rotateIcon;//旋转图标

    public ArrayList<StickerBean> stickers;//存储贴纸信息的列表
    public int viewWidth;
    public int viewHeight;
    public int padding; //图片的边缘填充
    /**
     * Half the side of the square rotate-handle rect built in addSticker and while scaling, so the
     * handle is 2·handleSize wide.
     */
    public int handleSize = 0;//缩放和旋转图标的大小
    /**
     * 1 is scale/rotate, 2 is delete, 3 is move; set on ACTION_DOWN and read on ACTION_MOVE.
     */
    public int touchMode = 0;//手指模式，默认为0 表示无模式
    /**
     * List position of currentItem, where ACTION_MOVE puts each replacement bean.
     */
    public int currentIndex = -1;//当前贴纸的index
    public StickerBean currentItem;
    /**
     * In move mode these advance with every event, so each delta is measured from the previous
     * event rather than from the first touch.
     */
    public int lastTouchX;//按下时触摸点的X
    public int lastTouchY;//按下时触摸点的Y

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stickers = new ArrayList<>();
        initPaints();
    }


    /**
     * 裁剪贴纸和底图 返回结果图：一张包含顶层贴纸的底图
     *
     * @return bitmap
     */
    public Bitmap getCropBitmap() {
        // This draws straight into imageBitmap and returns that same object, so each call stamps
        // the stickers onto the base image again. It needs setImgUris to have run first, and the
        // bitmap is mutable only because of the copy made there. Null while no image is loaded.
        if (imageBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(imageBitmap);
        if (stickers != null && !stickers.isEmpty()) {
            for (StickerBean bean : stickers) {
                canvas.save();
                // The image is centred, so a view coordinate minus this offset is an image
                // coordinate. Example: a 1080x1920 view and a 1000x1200 image give left = 40, top
                // = 360, so a sticker rect starting at (440, 760) lands at (400, 400) in the
                // image.
                int left = viewWidth / 2 - imageBitmap.getWidth() / 2;
                int top = viewHeight / 2 - imageBitmap.getHeight() / 2;
                // The pivot is shifted by the same offset, so each sticker turns about its own
                // centre just as it does on screen.
                canvas.rotate(bean.getDegrees(), bean.getCenterX() - left, bean.getCenterY() - top);
                final Rect currentClip = new Rect(
                        0,
                        0,
                        bean.getBitmap().getWidth(),
                        bean.getBitmap().getHeight());
                final RectF currentDst = new RectF(
                        bean.getRectF().left - left,
                        bean.getRectF().top - top,
                        bean.getRectF().right - left,
                        bean.getRectF().bottom - top
                );
                // Any part of a sticker beyond the image edge falls outside this canvas and is
                // dropped.
                canvas.drawBitmap(bean.getBitmap(), currentClip, currentDst, fillPaint);
                canvas.restore();
            }
        }
        return imageBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = 0;
        int top = 0;
        if (imageBitmap != null) {
            // Same centring as getCropBitmap; integer halves mean an odd size puts the image half
            // a pixel left of or above true centre.
            left = viewWidth / 2 - imageBitmap.getWidth() / 2;
            top = viewHeight / 2 - imageBitmap.getHeight() / 2;
            canvas.drawBitmap(imageBitmap, left, top, fillPaint);
            if (stickers != null && !stickers.isEmpty()) {
                //绘制所有贴纸
                for (StickerBean bean : stickers) {
                    canvas.save();
                    // The rotation covers the bitmap and the selection border; the icons below are
                    // drawn after restore, so they stay upright at the positions stored on the
                    // bean.
                    canvas.rotate(bean.getDegrees(), bean.getCenterX(), bean.getCenterY());
                    final Rect currentClip = new Rect(0, 0, bean.getBitmap().getWidth(), bean.getBitmap().getHeight());
                    final RectF currentDst = bean.getRectF();
                    canvas.drawBitmap(bean.getBitmap(), currentClip, currentDst, fillPaint);
                    if (bean.getSelect()) {
                        canvas.drawRoundRect(bean.getRectF(), DensityUtil.dipToPx(getContext(), 4), DensityUtil.dipToPx(getContext(), 4), strokePaint);
                    }
                    canvas.restore();
                    if (bean.getSelect()) {
                        //选中才绘制
                        //绘制缩放、旋转图标和删除图标
                        Rect rotateSrc = new Rect(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
                        canvas.drawBitmap(rotateIcon, rotateSrc, bean.getRotateDst(), fillPaint);

                        Rect deleteSrc = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
                        // The delete icon goes at the rotate handle's position mirrored through
                        // the sticker centre, 10dp to each side; it is stored with setDeleteDst
                        // because ACTION_DOWN hit-tests the rect from the last draw.
                        int deleteCx = mirrorX(bean, bean.getRectF(), bean.getRotateDst());
                        int deleteCy = mirrorY(bean, bean.getRectF(), bean.getRotateDst());
                        Rect deleteDst = new Rect(deleteCx - DensityUtil.dipToPx(getContext(), 10), deleteCy - DensityUtil.dipToPx(getContext(), 10), deleteCx + DensityUtil.dipToPx(getContext(), 10), deleteCy + DensityUtil.dipToPx(getContext(), 10));
                        bean.setDeleteDst(deleteDst);
                        canvas.drawBitmap(deleteIcon, deleteSrc, deleteDst, fillPaint);
                    }
                }

                //用底色遮住底图以外的四块区域
                Rect topRect = new Rect(0, 0, viewWidth, viewHeight / 2 - imageBitmap.getHeight() / 2);
                Rect leftRect = new Rect(0, 0, viewWidth / 2 - imageBitmap.getWidth() / 2, viewHeight);
                Rect rightRect = new Rect(viewWidth / 2 + imageBitmap.getWidth() / 2, 0, viewWidth, viewHeight);
                Rect bottomRect = new Rect(0, viewHeight / 2 + imageBitmap.getHeight() / 2, viewWidth, viewHeight);
                canvas.drawRect(topRect, fillPaint);
                canvas.drawRect(leftRect, fillPaint);
                canvas.drawRect(rightRect, fillPaint);
                canvas.drawRect(bottomRect, fillPaint);
            }


        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored, not the final measured size; setImgUris and addSticker need
        // these set by a measure pass before they place anything.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (stickers == null || stickers.isEmpty()) {
                    return true;
                }
                lastTouchX = touchX;
                lastTouchY = touchY;
                StickerBean stickerBean = null;
                // Without a break the last selected sticker in list order is taken; addSticker and
                // the delete and reselect paths each leave one selected.
                for (StickerBean bean : stickers) {
                    if (bean.getSelect()) {
                        stickerBean = bean;
                    }
                }

                // With nothing selected the tap is ignored, so no sticker can be picked or moved.
                if (stickerBean == null) {
                    return true;
                } else {
                    touchMode = 0;
                }

                // Each handle gets 20 px of slop on every side. The checks run rotate, then
                // delete, then body, so a touch where they overlap goes to the rotate handle.
                if (lastTouchX > stickerBean.getRotateDst().left - 20 && lastTouchX < stickerBean.getRotateDst().right + 20 && lastTouchY > stickerBean.getRotateDst().top - 20 && lastTouchY < stickerBean.getRotateDst().bottom + 20) { //缩放旋转图标
                    touchMode = 1;
                    currentItem = stickerBean;
                } else if (lastTouchX > stickerBean.getDeleteDst().left - 20 && lastTouchX < stickerBean.getDeleteDst().right + 20 && lastTouchY > stickerBean.getDeleteDst().top - 20 && lastTouchY < stickerBean.getDeleteDst().bottom + 20) {
                    //删除操作
                    touchMode = 2;
                    // Selection passes to the last remaining sticker and the gesture ends here,
                    // leaving currentItem and currentIndex as they were.
                    stickers.remove(stickerBean);
                    if (stickers.size() > 0) {
                        stickers.get(stickers.size() - 1).setSelect(true);
                    }
                    invalidate();
                    return true;
                } else if (lastTouchY > stickerBean.getRectF().top && lastTouchY < stickerBean.getRectF().bottom && lastTouchX > stickerBean.getRectF().left && lastTouchX < stickerBean.getRectF().right) {
                    //平移操作
                    touchMode = 3;
                    currentItem = stickerBean;
                }

                // A touch outside the selected sticker and its handles selects the first sticker
                // in list order whose rect contains it. All hit tests use the rect without its
                // rotation.
                if (touchMode == 0) {
                    for (StickerBean bean : stickers) {
                        if (lastTouchY > bean.getRectF().top && lastTouchY < bean.getRectF().bottom && lastTouchX > bean.getRectF().left && lastTouchX < bean.getRectF().right) {
                            touchMode = 3;
                            stickerBean.setSelect(false);
                            bean.setSelect(true);
                            currentItem = bean;
                            invalidate();
                            Log.e("123:", "===============:");
                            break;
                        }
                    }
                }

                // When nothing was hit, currentItem keeps its earlier value and touchMode stays 0,
                // so ACTION_MOVE does nothing.
                currentIndex = stickers.indexOf(currentItem);
                Log.e("123:", "location:" + touchMode);


                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // 缩放旋转
                    int centerX = (int) event.getX();
                    int centerY = (int) event.getY();
                    double x = centerX - currentItem.getCenterX();
                    double y = centerY - currentItem.getCenterY();
                    // l is the finger's distance from the sticker centre; r is half the rect's
                    // diagonal, since right/2 − left/2 is half the width.
                    double l = Math.sqrt(x * x + y * y);
                    double r = Math.sqrt((currentItem.getRectF().right / 2 - currentItem.getRectF().left / 2) * (currentItem.getRectF().right / 2 - currentItem.getRectF().left / 2) + (currentItem.getRectF().bottom / 2 - currentItem.getRectF().top / 2) * (currentItem.getRectF().bottom / 2 - currentItem.getRectF().top / 2));

                    // currentItem is never reassigned to the replacement bean during a move. So
                    // the new size always scales from the rect captured at ACTION_DOWN, and l / r
                    // is an absolute factor. Example: a 200x100 rect has r = sqrt(100² + 50²) ≈
                    // 111.8. A finger at l ≈ 223.6 from the centre gives halfWidth = 200 and halfHeight = 100,
                    // which doubles the size.
                    int halfWidth = (int) ((currentItem.getRectF().right - currentItem.getCenterX()) * l / r);
                    int halfHeight = (int) ((currentItem.getRectF().bottom - currentItem.getCenterY()) * l / r);
                    // The angle is measured from the new rect's bottom-right corner to the finger.
                    // Example: centre (100,100) with halves 50 gives corner (150,150); a finger at
                    // (100,171) gives about 45°.
                    int degree = (int) angleBetween(currentItem, currentItem.getCenterX() + halfWidth, currentItem.getCenterY() + halfHeight, centerX, centerY);
                    // The handle rect is re-centred on the finger, so the icon follows it.
                    Rect currentDst = new Rect(
                            centerX - handleSize,
                            centerY - handleSize,
                            centerX + handleSize,
                            centerY + handleSize);
                    RectF rectF = new RectF(currentItem.getCenterX() - halfWidth, currentItem.getCenterY() - halfHeight, currentItem.getCenterX() + halfWidth, currentItem.getCenterY() + halfHeight);
                    // acos gives only 0 to 180, so the sign comes from where the finger sits:
                    // above the new rect's top or right of its right edge makes the angle
                    // negative.
                    degree = centerY < rectF.top || centerX > rectF.right ? -degree : degree;
                    StickerBean bean = new StickerBean();
                    bean.setSelect(currentItem.getSelect());
                    bean.setResId(currentItem.getResId());
                    bean.setCenterX(currentItem.getCenterX());
                    bean.setCenterY(currentItem.getCenterY());
                    bean.setDegrees(degree);
                    bean.setBitmap(currentItem.getBitmap());
                    bean.setDeleteDst(currentItem.getDeleteDst());
                    bean.setCurrentRect(currentDst);
                    bean.setRectF(rectF);
                    // Replacing at the same index keeps list order, and so drawing order; the
                    // delete rect is carried over until the next draw recomputes it.
                    stickers.remove(currentIndex);
                    stickers.add(currentIndex, bean);

                    Log.e("123:", "degrees:" + degree);
                    invalidate();
                } else if (touchMode == 3) { //平移操作

                    int currentX = (int) event.getX();
                    int currentY = (int) event.getY();
                    int deltaX = currentX - lastTouchX;
                    int deltaY = currentY - lastTouchY;

                    // Centre, rect and handle all shift by the same delta. Example: last touch
                    // (100,200) and now (110,195) give delta (10,−5), so a centre at (540,960)
                    // moves to (550,955).
                    int centerX = currentItem.getCenterX() + deltaX;
                    int centerY = currentItem.getCenterY() + deltaY;
                    // 用平移后的位置替换当前贴纸
                    RectF rectF = new RectF(currentItem.getRectF().left + deltaX, currentItem.getRectF().top + deltaY, currentItem.getRectF().right + deltaX, currentItem.getRectF().bottom + deltaY);
                    Rect currentDst = new Rect(currentItem.getRotateDst().left + deltaX,
                            currentItem.getRotateDst().top + deltaY,
                            currentItem.getRotateDst().right + deltaX,
                            currentItem.getRotateDst().bottom + deltaY);

                    StickerBean bean = new StickerBean();
                    bean.setSelect(currentItem.getSelect());
                    bean.setResId(currentItem.getResId());
                    bean.setCenterX(centerX);
                    bean.setCenterY(centerY);
                    bean.setDegrees(currentItem.getDegrees());
                    bean.setBitmap(currentItem.getBitmap());
                    bean.setDeleteDst(currentItem.getDeleteDst());
                    bean.setCurrentRect(currentDst);
                    bean.setRectF(rectF);
                    stickers.remove(currentIndex);
                    stickers.add(currentIndex, bean);
                    // Unlike scaling, move mode advances currentItem to the replacement, so the
                    // next event builds on the moved rect.
                    currentItem = bean;
                    lastTouchX = currentX;
                    lastTouchY = currentY;
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return true;


    }

    /**
     * 传入底图
     *
     * @param path 底图文件路径
     */
    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        sourceBitmap = BitmapFactory.decodeFile(path);
        // A path that cannot be decoded leaves the view without a base image.
        if (sourceBitmap == null) {
            return;
        }
        //比较出最小比例
        double scaleX = (viewWidth - padding * 2) * 1.0 / sourceBitmap.getWidth();
        double scaleY = (viewHeight - padding * 2) * 1.0 / sourceBitmap.getHeight();
        double scale = scaleX < scaleY ? scaleX : scaleY;
        int width = (int) (sourceBitmap.getWidth() * scale);
        int height = (int) (sourceBitmap.getHeight() * scale);
        // The copy is mutable ARGB_8888, which getCropBitmap needs because it draws onto this
        // bitmap.
        imageBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    /**
     * Sets both paints and the 10dp padding and handle size, then decodes both icons once per view
     * from fixed resource ids; onDraw reads the icons whenever a sticker is selected.
     */
    public final void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#f5f5f5"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FFFFFF"));
        strokePaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), 2));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // mirrorX and mirrorY use the same 10dp as the handle's half size.
        padding = DensityUtil.dipToPx(getContext(), 10);
        handleSize = DensityUtil.dipToPx(getContext(), 10);
        // 删除图标
        deleteIcon = BitmapFactory.decodeResource(getResources(), 2131493031);
        // 缩放旋转图标
        rotateIcon = BitmapFactory.decodeResource(getResources(), 2131493032);
    }

    /**
     * 清除内存
     */
    public void recycleBitmaps() {
        // Recycles the base-image bitmaps and nulls them so onDraw and getCropBitmap skip drawing;
        // a bitmap returned earlier by getCropBitmap is imageBitmap itself and is recycled too.
        // Sticker bitmaps and icons are left alone.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * 添加贴纸
     *
     * @param resId 贴纸资源id
     * @return 是否添加成功（最多10个）
     */
    public boolean addSticker(int resId) {
        // At most 10 stickers; on the 11th call nothing changes and false is returned.
        if (stickers.size() < 10) {
            for (StickerBean bean : stickers) {
                bean.setSelect(false);
            }
            StickerBean bean = new StickerBean();
            bean.setResId(resId);
            // A mutable ARGB_8888 copy of the resource.
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);

            bean.setBitmap(bitmap);
            bean.setCenterX(viewWidth / 2);
            bean.setCenterY(viewHeight / 2);
            bean.setDegrees(0);
            // The new sticker is centred in the view at the bitmap's own size. Example: a
            // 1080x1920 view and a 300x200 bitmap give rect (390, 860, 690, 1060).
            RectF rectF = new RectF(viewWidth / 2 - bitmap.getWidth() / 2, viewHeight / 2 - bitmap.getHeight() / 2, viewWidth / 2 + bitmap.getWidth() / 2, viewHeight / 2 + bitmap.getHeight() / 2);
            bean.setRectF(rectF);
            // The rotate handle is centred on the bottom-right corner; with handleSize 30 the
            // example gives (660, 1030, 720, 1090).
            Rect currentDst = new Rect(viewWidth / 2 + bitmap.getWidth() / 2 - handleSize, viewHeight / 2 + bitmap.getHeight() / 2 - handleSize, viewWidth / 2 + bitmap.getWidth() / 2 + handleSize, viewHeight / 2 + bitmap.getHeight() / 2 + handleSize);
            bean.setCurrentRect(currentDst);
            bean.setSelect(true);
            stickers.add(bean);
            invalidate();
            return true;
        }

        return false;

    }

    //计算两点之间的角度
    public final double angleBetween(StickerBean model, double pointX,
                                     double pointY, double handleX, double handleY) {
        // Returns the unsigned angle, 0 to 180 degrees, at the sticker centre between the two
        // points.
        double pointDx = model.getCenterX() - pointX;
        double pointDy = model.getCenterY() - pointY;

        double handleDx = model.getCenterX() - handleX;
        double handleDy = model.getCenterY() - handleY;


        //sqrt开根号
        double a = Math.hypot(pointDx, pointDy);
        Log.e("TAG", "c == " + a);
        //算出点1与点3之间的距离
        double b = Math.hypot(handleDx, handleDy);
        Log.e("TAG", "b == " + b);
        //算出点2与点3之间的距离
        double c = Math.hypot(handleX - pointX, handleY - pointY);
        Log.e("TAG", "a == " + c);

        // The law of cosines gives the angle at the centre between the two points. Values are
        // clamped to -1..1, which keeps acos from returning NaN when rounding pushes the value
        // past either end.
        double cosA = (a * a + b * b - c * c) / (2 * b * a);
        Log.e("TAG", "cos == " + cosA);

        // A point on the centre makes a or b zero and cosA NaN, which passes both checks; acos
        // then returns NaN, and the int cast in ACTION_MOVE turns it into 0.
        if (cosA >= 1) {
            cosA = 1.0;
        } else if (cosA <= -1) {
            cosA = -1.0;
        }
        return Math.toDegrees(Math.acos(cosA));
    }

    /**
     * 获取  缩放旋转图标图对于圆点 镜像点cx
     *
     * @param rectF
     * @param currentDst
     * @return
     */
    public final int mirrorX(StickerBean bean, RectF rectF, Rect currentDst) {
        // Both branches reduce to 2·centreX − (left + 10dp), the handle's centre mirrored through
        // the sticker centre. Example: centre x 300 and handle left 390 at 10 px per 10dp give
        // handle centre 400 and result 200.
        if (currentDst.left > bean.getCenterX()) {
            return bean.getCenterX() - (currentDst.left + DensityUtil.dipToPx(getContext(), 10) - bean.getCenterX());
        } else {
            return bean.getCenterX() + ((bean.getCenterX() - DensityUtil.dipToPx(getContext(), 10)) - currentDst.left);
        }
    }

    /**
     * 获取  缩放旋转图标图对于圆点 镜像点cy
     *
     * @param rectF
     * @param currentDst
     * @return
     */
    public final int mirrorY(StickerBean bean, RectF rectF, Rect currentDst) {
        // Both branches reduce to 2·centreY − (top + 10dp). Example: centre y 400 and handle top
        // 440 at 10 px per 10dp give handle centre 450 and result 350.
        if (currentDst.top > bean.getCenterY()) {
            return bean.getCenterY() - (currentDst.top + DensityUtil.dipToPx(getContext(), 10) - bean.getCenterY());
        } else {
            return bean.getCenterY() + ((bean.getCenterY() - currentDst.top) - DensityUtil.dipToPx(getContext(), 10));
        }
    }
}
