package vn.renvinex.galleryapp.eephoto;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds padding only before the first item and after the last, so the ends of a horizontal strip
 * sit away from the edges.
 */
public class LinearEdgeDecoration extends RecyclerView.ItemDecoration {

    @Px
    private int startPadding, endPadding;

    /**
     * The same pixel value is used at both ends.
     */
    public LinearEdgeDecoration(int padding) {
        startPadding = padding;
        endPadding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager lm = parent.getLayoutManager();

        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int itemCount = lm.getItemCount();

        // Middle items and views without an adapter position get no offset. With a single item,
        // position 0 is also the last and gets both paddings.
        if (pos == RecyclerView.NO_POSITION || itemCount == 0 || pos > 0 && pos < itemCount - 1)
            return;

        if (pos == 0) outRect.left = startPadding;
        if (pos == itemCount - 1) outRect.right = endPadding;
    }
}
