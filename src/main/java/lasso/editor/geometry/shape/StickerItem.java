/*
 * Models a bitmap sticker placed by its centre, scale, rotation and flip flags, and derives its
 * four rotated corners from a half-diagonal radius and angle. updateGeometry must run whenever the
 * scale or bitmap changes so that radius and angle stay in step; setScale and move call it. The
 * corners drive both handle drawing and hit testing: isInside builds a LassoPolygon from them, and
 * isNearHandle measures the distance to one corner's handle. draw applies translate and scale,
 * then rotation and flips inside a nested save, so the bitmap is centred on position.
 */
package lasso.editor.geometry.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class StickerItem {
    /**
     * With no bitmap the size getters return 0, but draw and mirrorBitmap use it directly.
     */
    public Bitmap stickerBitmap;

    /**
     * Half the diagonal of the scaled bitmap, which is the distance from position to each corner;
     * set by updateGeometry.
     */
    public float radius;
    /**
     * Degrees from the horizontal to the bottom-right diagonal of the unrotated sticker; a square
     * bitmap gives 45.
     */
    public float angle;

    /**
     * Handle images drawn beside each corner by drawHandles and sized by isNearHandle; both
     * methods read them unchecked.
     */
    public Bitmap topLeftBitmap;
    public Bitmap topRightBitmap;
    public Bitmap bottomLeftBitmap;
    public Bitmap bottomRightBitmap;

    //Current rotation of the sticker in degrees
    public float rotation;
    //When this is true the sticker will be drawn with the mirror view enabled
    public boolean flipHorizontal;
    //When this is true the sticker will be drawn with the upside down view enabled
    public boolean flipVertical;

    public boolean mirrored;

    public Point position = new Point(); // center point of sticker
    public boolean selected;

    public float scale = 1.0f;

    public Paint paint = new Paint();

    public StickerItem() {
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public int getStickerHeight() {
        if (stickerBitmap != null) {
            return stickerBitmap.getHeight();
        }
        return 0;
    }

    public int getStickerWidth() {
        if (stickerBitmap != null) {
            return stickerBitmap.getWidth();
        }
        return 0;
    }

    /**
     * Example: a 200x100 bitmap at scale 1 gives w=100 and h=50, so radius is about 111.8 and
     * angle about 26.57 degrees. With no bitmap both halves are 0, and h / w yields NaN.
     */
    public void updateGeometry() {
        double w = (getStickerWidth() * scale) / 2;
        double h = (getStickerHeight() * scale) / 2;
        double d = Math.sqrt(w * w + h * h);
        radius = (float) d;
        angle = (float) Math.toDegrees(Math.atan(h / w));
    }

    //Returns true if sticker have been mirrored
    public boolean isMirrored() {
        return mirrored;
    }

    public Point getLocation() {
        return position;
    }

    public Point getPosition() {
        return position;
    }

    public void drawHandles(Canvas canvas) {

        PointF topLeft = getTopLeftPoint();
        // Each handle sits outside its corner: top-left is shifted up and left by its own size,
        // top-right up, bottom-left left, and bottom-right is drawn at the corner so it extends
        // down and right.
        canvas.drawBitmap(topLeftBitmap, topLeft.x - topLeftBitmap.getWidth(), topLeft.y - topLeftBitmap.getHeight(), paint);
        PointF topRight = getTopRightPoint();
        canvas.drawBitmap(topRightBitmap, topRight.x, topRight.y - topRightBitmap.getHeight(), paint);
        PointF bottomLeft = getBottomLeftPoint();
        canvas.drawBitmap(bottomLeftBitmap, bottomLeft.x - bottomLeftBitmap.getWidth(), bottomLeft.y, paint);
        PointF bottomRight = getBottomRightPoint();

        canvas.drawBitmap(bottomRightBitmap, bottomRight.x, bottomRight.y, paint);
        float[] points = {
                topLeft.x, topLeft.y - topLeftBitmap.getHeight() / 2,
                topRight.x, topRight.y - topRightBitmap.getHeight() / 2,
                topLeft.x - topLeftBitmap.getWidth() / 2, topLeft.y,
                bottomLeft.x - bottomLeftBitmap.getWidth() / 2, bottomLeft.y + bottomLeftBitmap.getHeight() / 2,
                bottomLeft.x, bottomLeft.y + bottomLeftBitmap.getHeight() / 2,
                bottomRight.x + bottomRightBitmap.getWidth() / 2, bottomRight.y + bottomRightBitmap.getHeight() / 2,
                topRight.x + topRightBitmap.getWidth() / 2, topRight.y,
                bottomRight.x + bottomRightBitmap.getWidth() / 2, bottomRight.y + bottomRightBitmap.getHeight() / 2,
        };
        // This changes the shared paint, so later draw calls with it keep white and stroke width
        // 4.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawLines(points, paint);
    }


    public void draw(Canvas canvas) {
        // Restoring after the catch undoes the translate and scale even when drawing throws
        // partway.
        int outerSave = canvas.save();
        try {
            canvas.translate(position.x, position.y);
            canvas.scale(scale, scale);
            int innerSave = canvas.save();
            canvas.rotate(rotation);
            // Negative factors mirror about the origin, which is the sticker centre after
            // translate, so a flip keeps the sticker in place.
            canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            // Offsetting by half the size centres the bitmap on the origin; integer division drops
            // the half pixel on odd sizes.
            canvas.drawBitmap(stickerBitmap, -getStickerWidth() / 2, -getStickerHeight() / 2,
                    paint);
            canvas.restoreToCount(innerSave);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restoreToCount(outerSave);
    }

    /**
     * Example: a 100 px wide bitmap rejects 0.2 (20 px) but accepts 0.25 (25 px). A rejected value
     * leaves scale and geometry unchanged, and with no bitmap every value is rejected.
     */
    public void setScale(float scale) {

        //NOTE: dont scale down to less than 25px
        if (getStickerWidth() * scale >= MIN_SIZE && getStickerHeight() * scale >= MIN_SIZE) {
            this.scale = scale;
            updateGeometry();
        }
    }

    public void mirrorBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        // Replaces the bitmap with a horizontally flipped copy; mirrored and the flip flags are
        // left as they were.
        stickerBitmap = Bitmap.createBitmap(stickerBitmap, 0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight(), matrix, true);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns the point radius away from position in direction rotation + acrossAngle degrees; y
     * grows downward on the canvas, so positive angles turn clockwise on screen.
     */
    public final PointF rotatePoint(float acrossAngle) {
        PointF result = new PointF();
        double rad = (rotation + acrossAngle) * Math.PI / 180d;
        result.x = (float) getPosition().x + (float) (radius * Math.cos(rad));
        result.y = (float) getPosition().y + (float) (radius * Math.sin(rad));
        return result;
    }

    /**
     * Before rotation, angle points to bottom-right, -angle to top-right, 180 - angle to
     * bottom-left and angle - 180 to top-left.
     */
    public PointF getTopLeftPoint() {
        return rotatePoint(angle - 180);
    }

    public PointF getTopRightPoint() {
        return rotatePoint(-angle);
    }

    public PointF getBottomLeftPoint() {
        return rotatePoint(-angle + 180);
    }

    public PointF getBottomRightPoint() {
        return rotatePoint(angle);
    }

    private static final float MIN_SIZE = 25;

    public boolean isInside(float px, float py) {
        // Corners are added in perimeter order, so the polygon edges are the sides of the rotated
        // rectangle.
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(getTopLeftPoint());
        pointFList.add(getTopRightPoint());
        pointFList.add(getBottomRightPoint());
        pointFList.add(getBottomLeftPoint());
        LassoPolygon polygon = new LassoPolygon(pointFList);
        return polygon.containsPoint(px, py);
    }

    // whether the target point is within reach of the given corner handle
    public boolean isNearHandle(float targetX, float targetY, int type) {
        // An unrecognised type leaves both at 0, which gives a distance of 0 and a true result.
        float x = 0;
        float y = 0;
        if (LT == type) {
            PointF pointF = getTopLeftPoint();

            x = targetX - (pointF.x - topLeftBitmap.getWidth() / 2);
            y = targetY - (pointF.y - topLeftBitmap.getHeight() / 2);

        } else if (RT == type) {
            PointF pointF = getTopRightPoint();
            x = pointF.x - (targetX - topRightBitmap.getWidth() / 2);
            y = targetY - (pointF.y - topRightBitmap.getHeight() / 2);
        } else if (LB == type) {

            PointF pointF = getBottomLeftPoint();
            x = targetX - (pointF.x - bottomLeftBitmap.getWidth() / 2);
            y = pointF.y - (targetY - bottomLeftBitmap.getHeight() / 2);

        } else if (RB == type) {
            PointF pointF = getBottomRightPoint();
            x = targetX - (pointF.x + bottomRightBitmap.getWidth() / 2);
            y = targetY - (pointF.y + bottomRightBitmap.getHeight() / 2);

        }
        // This is the distance from the handle centre. A hit means it is within HANDLE_REACH (50) pixels.
        float z = (float) Math.sqrt(x * x + y * y);
        return Math.abs(z) <= HANDLE_REACH;
    }

    private final static int HANDLE_REACH = 50;

    /**
     * Corner codes accepted by isNearHandle.
     */
    public final static int LT = 1;
    public final static int RT = 2;
    public final static int RB = 3;
    public final static int LB = 4;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * x and y are offsets added to the current centre, not an absolute location.
     */
    public void move(int x, int y) {
        this.position.x += x;
        this.position.y += y;
        updateGeometry();
    }

}
