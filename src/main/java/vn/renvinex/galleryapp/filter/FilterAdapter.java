/*
 * Lists the available image filters in a RecyclerView, each row showing the filter's name and a
 * preview bitmap taken from its EFilter. Rows come from layout e_item_filter and are created in
 * onCreateViewHolder and filled in onBindViewHolder by position. A tap on a row passes that row's
 * position to the listener set through setListener.
 */
package vn.renvinex.galleryapp.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.einterface.OnClickListener;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    // region properties
    private Context context;
    /**
     * The list is kept by reference: row i shows element i, and the row count is the list's
     * current size.
     */
    private List<EFilter> filters;
    private File imageFile;
    private OnClickListener listener;
    // endregion

    // region constructors
    public FilterAdapter(Context context, List<EFilter> filters, File imageFile) {
        this.context = context;
        this.filters = filters;
        this.imageFile = imageFile;
    }
    // endregion

    public void setListener(OnClickListener listener) {
        // Holders read this field when a row is tapped, so a listener set after rows are built
        // still gets the clicks.
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.e_item_filter, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder filterHolder, int i) {
        EFilter filter = filters.get(i);
        filterHolder.tvFilterName.setText(filter.getFilter().getName());
        filterHolder.imgDemoFilter.setImageBitmap(filter.getBitmap());
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    // region filter holder
    class FilterHolder extends RecyclerView.ViewHolder {
        private TextView tvFilterName;
        private ImageView imgDemoFilter;

        FilterHolder(@NonNull View itemView) {
            super(itemView);
            tvFilterName = itemView.findViewById(R.id.tvFilterName);
            imgDemoFilter = itemView.findViewById(R.id.imgDemoFilter);

            // A tap is dropped when no listener is set; otherwise the row's current layout
            // position is passed on.
            itemView.setOnClickListener((e) -> {
                if (listener != null) {
                    listener.onClick(getLayoutPosition());
                }
            });
        }
    }
    // endregion
}
