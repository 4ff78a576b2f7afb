/*
 * Feeds one sticky-header photo grid at a chosen grouping of day, month or year. The constructor
 * fixes the grouping, which sets both the thumbnail size in pixels and the date pattern that turns
 * each photo's added date into a numeric header id, so photos in the same period share an id.
 * getView loads a square thumbnail through Glide and, for the day grouping alone, a duration or
 * GIF badge. Selection is a set of list positions; the toggle and clear calls redraw the grid, and
 * the getters turn those positions back into photos or their data paths.
 */
package vn.renvinex.galleryapp.ephoto;

import android.content.Context;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.eview.gridstickyheader.StickyGridHeadersSimpleAdapter;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

public class EPhoto2Adapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private LayoutInflater inflater;
    private SimpleDateFormat groupFormat;
    /**
     * Thumbnail edge in pixels passed to Glide's override: 60, 45 or 30 dp for the day, month or
     * year grouping.
     */
    private int size;
    private int groupBy;
    private Context context;
    /**
     * Keys are positions in photos. Only true entries are ever stored, because toggleSelection
     * deletes rather than storing false, so size() equals the number of selected items.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Held by reference, not copied, so refresh and any caller that changes this list change what
     * the adapter shows.
     */
    private List<EPhoto> photos;
    private SimpleDateFormat sdf;
    private Calendar currentCalendar;
    private Calendar calendar;

    public static final int GROUP_BY_DAY   = 0;
    public static final int GROUP_BY_MONTH = 1;
    public static final int GROUP_BY_YEAR  = 2;

    public EPhoto2Adapter(Context context, List<EPhoto> photos, int groupBy) {
        this.context = context;
        this.photos = photos;
        selectedItems = new SparseBooleanArray();
        inflater = LayoutInflater.from(context);
        this.groupBy = groupBy;
        // Each pattern is made of fixed-width digits, so equal strings mean the same period and
        // parsing them gives one id per period. Any groupBy other than day or month falls through
        // to the year grouping.
        if (groupBy == GROUP_BY_DAY) {
            groupFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            this.size = EUtils.dpToPx(60.0F);
        } else if (groupBy == GROUP_BY_MONTH) {
            groupFormat = new SimpleDateFormat("MMyyyy", Locale.getDefault());
            this.size = EUtils.dpToPx(45.0F);
        } else {
            groupFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            this.size = EUtils.dpToPx(30.0F);
        }
        this.currentCalendar = Calendar.getInstance();
        this.calendar = Calendar.getInstance();
    }

    @Override

    public int getCount() {
        return photos.size();
    }

    @Override
    public EPhoto getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the list; the fragment compares ids across grids built on the
        // same list to find the same photo in another grid.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        EPhoto item = getItem(position);
        // The added date is in seconds, hence the factor of 1000 before formatting. For example,
        // the month pattern gives a two-digit month followed by a four-digit year, and parseLong
        // drops any leading zero of the month.
        return Long.parseLong(groupFormat.format(item.getLongDateAdded() * 1000));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // A recycled header view carries its HeaderHolder as its tag, so findViewById runs only
        // when a view is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_item_block_header, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        EPhoto item = getItem(position);
        holder.tvDate.setText(getDateHeader(item.getLongDateAdded()));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_item_block_content, parent, false);
            holder = new ContentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }

        EPhoto item = getItem(position);

        // RGB_565 uses two bytes per pixel instead of four, and override(size) decodes a square of
        // the grouping's size; a recycled cell shows the placeholder until the new load finishes.
        Glide.with(context)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.drawable.image_placeholder)
                .load(item.getData())
                .override(size)
                .into(holder.imageView);

        // Only the day grid sets this badge; month and year cells leave tvDuration as inflated.
        if (groupBy == GROUP_BY_DAY) {
            // A video shows a formatted duration. Any other type whose mime type is
            // "image/gif" shows "GIF", so the mime type must not be null here.
            if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                String duration = EUtils.humanReadableDuration(item.getDuration());
                holder.tvDuration.setVisibility(View.VISIBLE);
                holder.tvDuration.setText(duration);
            } else if(item.getMimeType().equals("image/gif")){
                holder.tvDuration.setVisibility(View.VISIBLE);
                holder.tvDuration.setText("GIF");
            } else {
                holder.tvDuration.setVisibility(View.GONE);
            }
        }

        // The check mark and the dimming mask are set on every bind, because a recycled cell may
        // still show the selection state of the position it last held.
        holder.imgSelected.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.GONE);
        holder.maskSelected.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Toggles one position and then redraws the whole grid through notifyDataSetChanged.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come out in ascending order; the two
     * getters below use the same order.
     */
    public List<Integer> getSelectedItemsPosition() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public List<String> getSelectedPaths() {
        List<String> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(photos.get(selectedItems.keyAt(i)).getData());
        }
        return items;
    }

    public List<EPhoto> getSelectedItems() {
        List<EPhoto> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(photos.get(selectedItems.keyAt(i)));
        }
        return items;
    }

    /**
     * Replaces the contents of the same list object in place, so any other adapter wrapping that
     * list sees the new data too, although only this adapter is notified.
     */
    public void refresh(List<EPhoto> newData) {
        photos.clear();
        photos.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * The argument is in seconds. The year is compared with the year at
     * construction time: within that year, the day header omits the year and the month header
     * shows the full month name. Headers always use English month names.
     */
    private String getDateHeader(long seconds) {
        long ms = 1000 * seconds;
        calendar.setTimeInMillis(ms);
        String date;
        int y = currentCalendar.get(Calendar.YEAR);
        int y2 = calendar.get(Calendar.YEAR);
        // Outside the current year, day headers add the year and month headers switch from the
        // full month name to the short name plus the year; year headers always show only the year.
        if (groupBy == GROUP_BY_DAY) {
            if (y != y2) {
                sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            } else {
                sdf = new SimpleDateFormat("MMM dd", Locale.US);
            }
        } else if (groupBy == GROUP_BY_MONTH) {
            if (y != y2) {
                sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
            } else {
                sdf = new SimpleDateFormat("MMMM", Locale.US);
            }
        } else {
            sdf = new SimpleDateFormat("yyyy", Locale.US);
        }
        date = sdf.format(new Date(ms));
        return date;
    }

    private class HeaderHolder {
        private TextView tvDate;

        public HeaderHolder(View view) {
            this.tvDate = view.findViewById(R.id.tvDate);
        }
    }

    class ContentHolder {

        private TextView tvDuration;
        private ImageView imageView;
        private ImageView imgSelected;
        private View maskSelected;

        public ContentHolder(View view) {
            this.tvDuration = view.findViewById(R.id.tvDuration);
            this.imageView = view.findViewById(R.id.imageView);
            this.imgSelected = view.findViewById(R.id.imgSelected);
            this.maskSelected = view.findViewById(R.id.maskSelected);
        }
    }
}
