/*
 * Copies a point list into parallel x and y arrays and tests point containment by even-odd ray
 * casting.
 */
package lasso.editor.geometry.shape;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class LassoPolygon {

    public int count;
    public float[] xs;
    public float[] ys;

    public LassoPolygon(List<PointF> points) {
        count = points.size();
        xs = new float[count];
        ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = points.get(i).x;
            ys[i] = points.get(i).y;
        }
        Log.d("lasso", "lasso size:" + count);
    }

    public boolean containsPoint(float x, float y) {
        int j = count - 1;
        boolean result = false;

        for (int i = 0; i < count; i++) {
            // The half-open test counts a vertex lying exactly at height y for only one of its two
            // edges, and it keeps ys[i] and ys[j] unequal, so the division below is never by zero.
            if (((ys[i] < y) && (ys[j] >= y))
                    || ((ys[j] < y) && (ys[i] >= y))) {
                if (xs[i] + (y - ys[i]) / (ys[j] - ys[i])
                        * (xs[j] - xs[i]) < x) {
                    result = !result;
                }
            }
            j = i;
        }
        return result;
    }

}
