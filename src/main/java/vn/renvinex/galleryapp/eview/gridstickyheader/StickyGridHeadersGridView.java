package vn.renvinex.galleryapp.eview.gridstickyheader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo grids, with a header row a day, month or year, come from the StickyGridHeaders
 * library. Its header and filler cells are disabled, and it hands OnItemClickListener the
 * position in the wrapped adapter (the photo list); the id is the wrapped adapter's.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
