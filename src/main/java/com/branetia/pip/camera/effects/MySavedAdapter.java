/*
 * Feeds a RecyclerView grid from a list of image paths and tracks which positions the user has
 * selected. When the list is empty it reports one placeholder row, a loading view or a no-data
 * view depending on the isLoading flag. Otherwise each row is a square cell whose image
 * ProgressImageLoader loads. Clicks and long clicks read the position tag set at bind time and
 * pass it to the SavedActivity, which drives selection through toggleSelection, selectView and the
 * bulk methods. Every change calls notifyDataSetChanged, so tags and check marks always match the
 * current positions.
 */
package com.branetia.pip.camera.effects;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branetia.pip.camera.effects.loader.ProgressImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MySavedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_NO_DATA = 0x02;
    private static int TYPE_LOADING = 0;
    private static int TYPE_VIEW = 0x01;
    /**
     * The caller's list itself, not a copy, so the caller's later changes show up here once a
     * notify call runs.
     */
    private final List<String> mPhotos;
    private LayoutInflater mLayoutInflater;
    private SavedActivity mActivity;
    /**
     * Keys are adapter positions, and only true values are ever stored, because selectView deletes
     * a key instead of storing false.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Both defaults are replaced in the constructor by the cell width and the screen width from
     * MainApplication.
     */
    private int size = 200;
    private int width = 400;

    public MySavedAdapter(SavedActivity context,
                          List<String> photos) {
        mActivity = context;
        mLayoutInflater = mActivity.getLayoutInflater();
        mPhotos = photos;
        // The isLoading field initializer runs before this body, so an empty list shows the
        // loading placeholder until addAll or setLoading(false) is called.
        this.isLoading = true;
        mSelectedItemsIds = new SparseBooleanArray();
        this.size = MainApplication.cellWidth;
        this.width = MainApplication.screenWidth;

    }

    public void add(int pos, String item) {
        mPhotos.add(pos, item);
        // Selection is keyed by position, so the entries from pos on move up by one.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < mSelectedItemsIds.size(); i++) {
            int key = mSelectedItemsIds.keyAt(i);
            shifted.put(key < pos ? key : key + 1, true);
        }
        mSelectedItemsIds = shifted;
        // The cells from pos on are bound again for their new position tags, and a first photo
        // takes the place of the placeholder row.
        notifyDataSetChanged();
    }

    /**
     * Returns the state before the flip, so an unselected position returns false and ends up
     * selected.
     */
    public boolean toggleSelection(int position) {
        boolean result = mSelectedItemsIds.get(position);
        selectView(position, !result);
        return result;
    }

    public boolean isSelected(int position) {
        return mSelectedItemsIds.get(position);
    }

    public void addAll(List<String> mData) {
        mPhotos.clear();
        mPhotos.addAll(mData);
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Deletes every entry equal to node, not just the first one.
     */
    public void remove(String node) {
        // walk backwards so removals don't disturb the remaining indices
        for (int position = mPhotos.size() - 1; position >= 0; position--) {
            if(mPhotos.get(position).equals(node)){
                mPhotos.remove(position);
            }
        }
        this.notifyDataSetChanged();
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Keys at or beyond the list size are never read here, so stale selections past the end are
     * dropped from the result.
     */
    public ArrayList<String> getSelected() {
        ArrayList<String> lst = new ArrayList<>();
        for (int i = 0; i < mPhotos.size(); i++) {
            if (mSelectedItemsIds.get(i)) {
                lst.add(mPhotos.get(i));
            }
        }
        return lst;
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }

        notifyDataSetChanged();
    }

    /**
     * Equals the number of selected positions only because false values are never stored.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array; add and removeSelection replace it, so a reference held by a caller
     * can go stale.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void selectAll() {
        for (int i = 0; i < mPhotos.size(); i++) {
            mSelectedItemsIds.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Only keys in the range 0 to size-1 are deleted.
     */
    public void deSelectAll() {
        for (int i = 0; i < mPhotos.size(); i++) {
            mSelectedItemsIds.delete(i);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list returns true, because the loop never runs.
     */
    public boolean isAllSelected() {
        boolean isAll = true;
        for (int i = 0; i < mPhotos.size(); i++) {
            if (!mSelectedItemsIds.get(i)) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        public void onClick(View v) {

            // The tag is the position at the last bind, which is why every change rebinds the
            // whole list.
            int position = (int) v.getTag();
            mActivity.onItemClick(position);
        }
    };
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            mActivity.onItemLongClick(position);
            return true;
        }
    };
    private boolean isLoading = false;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        final View img,clickView;
        final ImageView imgSelect;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.vs_image);
            imgSelect= itemView.findViewById(R.id.imgSelect);
            clickView=itemView.findViewById(R.id.image);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Listeners are attached once per holder and read the position from the tag, so rebinding only
     * has to update the tag. The LayoutParams cast assumes a GridLayoutManager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_VIEW) {
            v = mLayoutInflater.inflate(R.layout.row_grid_image, parent, false);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            lp.width =lp.height= size;
            v.setLayoutParams(lp);
            ItemViewHolder holder = new ItemViewHolder(v);
            holder.clickView.setOnClickListener(mClick);
            holder.clickView.setLongClickable(true);
            holder.clickView.setOnLongClickListener(mLongClickListener);

            return holder;
        }if (viewType == TYPE_LOADING){
            v = mLayoutInflater.inflate(R.layout.layout_row_image, parent, false);
        } else {
            v = mLayoutInflater.inflate(R.layout.layout_empty, parent, false);
        }
        // The placeholder is a square one screen wide, while item cells use the smaller cellWidth.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        lp.width =lp.height= width;
        v.setLayoutParams(lp);
        return new EmptyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_VIEW) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            String item = mPhotos.get(position);
            viewHolder.clickView.setTag(position);
            // INVISIBLE rather than GONE keeps the marker's space, so the cell layout does not
            // shift when selection changes.
            if (mSelectedItemsIds.get(position))
                viewHolder.imgSelect.setVisibility(View.VISIBLE);
            else
                viewHolder.imgSelect.setVisibility(View.INVISIBLE);
            ProgressImageLoader.getInstance().DisplayImage(item, viewHolder.img);
        }
    }

    public void setLoading(boolean loading) {
        isLoading=loading;
        this.notifyDataSetChanged();
    }

    /**
     * With an empty list and isLoading true the result is TYPE_LOADING (0), with isLoading false
     * TYPE_NO_DATA (2), and with any photos TYPE_VIEW (1).
     */
    @Override
    public int getItemViewType(int position) {
        if(mPhotos==null)
            return TYPE_LOADING;
        if ( isLoading && mPhotos.size() == 0)
            return TYPE_LOADING;
        if (mPhotos.size() == 0)
            return TYPE_NO_DATA;
        return TYPE_VIEW;
    }

    /**
     * Real photo count, unlike getItemCount, which reports 1 for an empty list.
     */
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row so that the placeholder can be shown; for example, 0
        // photos gives 1 and 5 photos gives 5.
        return mPhotos.size() == 0 ? 1 : mPhotos.size();
    }
}
