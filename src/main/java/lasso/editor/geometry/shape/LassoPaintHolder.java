package lasso.editor.geometry.shape;

import android.graphics.Paint;

public class LassoPaintHolder extends StickerItem {

    public LassoPaintHolder() {
        // The subclass adds nothing to the fields or geometry it inherits from StickerItem.
        super();
        // the paint is created but not kept
        new Paint();
    }

}
