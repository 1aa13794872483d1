/*
 * Backs the image picker's grid. It starts in a loading state, receives its photos through addAll,
 * and binds each photo into a square cell whose image ProgressImageLoader loads. A tap reads the
 * position from the cell's tag and hands that photo to ImagePickerActivity.onSelected. While the
 * list is empty the adapter still reports one full-width cell, showing either the loading row or
 * the empty layout.
 */
package com.branetia.pip.camera.effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branetia.pip.camera.effects.common.PhotoItem;
import com.branetia.pip.camera.effects.loader.ProgressImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int TYPE_LOADING = 0;
    private static int TYPE_VIEW = 1;
    private static int TYPE_NO_DATA = 2;
    private final List<PhotoItem> mPhotos = new ArrayList<PhotoItem>();
    private ImagePickerActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private boolean isLoading = false;
    private int size = 200;
    private int width = 400;

    /**
     * Starts empty and in loading mode. Cell sizes come from MainApplication's cellWidth and
     * screenWidth, so they are correct only after MainApplication.onCreate has run.
     */
    public MyAdapter(ImagePickerActivity activity, List<PhotoItem> photos) {
        super();
        mActivity = activity;
        mLayoutInflater = mActivity.getLayoutInflater();
        mPhotos.clear();
        isLoading = true;
        size = MainApplication.cellWidth;
        width = MainApplication.screenWidth;
    }

    /**
     * Replaces the whole list and leaves loading mode. If the new list is empty, the single cell
     * switches from the loading row to the empty layout.
     */
    public void addAll(List<PhotoItem> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * After removing, rebinds every later cell so their position tags shift down. For example,
     * removing index 2 of 5 leaves 4 items and marks positions 2 and 3 as changed.
     */
    public void remove(PhotoItem object) {
        int pos = mPhotos.indexOf(object);
        mPhotos.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, mPhotos.size() - pos);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the bound position, set in onBindViewHolder; remove() rebinds the
            // cells after the removed one so their tags follow.
            int pos = (Integer) v.getTag();
            PhotoItem item = mPhotos.get(pos);
            mActivity.onSelected(item);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIEW) {
            View view = mLayoutInflater.inflate(R.layout.layout_row_image, parent, false);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.height = lp.width = size;
            view.setLayoutParams(lp);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.clickView.setOnClickListener(mClick);
            return holder;
        } else {
            View view;
            if (viewType == TYPE_LOADING) {
                view = mLayoutInflater.inflate(R.layout.layout_row_image, parent, false);
            } else {
                view = mLayoutInflater.inflate(R.layout.layout_empty, parent, false);
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.height = lp.width = width;
            view.setLayoutParams(lp);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder preHolder, int position) {
        if (getItemViewType(position) == TYPE_VIEW) {
            PhotoItem item = mPhotos.get(position);
            ItemViewHolder holder = (ItemViewHolder) preHolder;
            holder.clickView.setTag(position);
            ProgressImageLoader.getInstance().DisplayImage(item.getRealPath(), holder.imageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mPhotos == null) return TYPE_LOADING;
        if (isLoading && mPhotos.size() == 0) return TYPE_LOADING;
        if (mPhotos.size() == 0) return TYPE_NO_DATA;
        return TYPE_VIEW;
    }

    @Override
    public int getItemCount() {
        return mPhotos.size() == 0 ? 1 : mPhotos.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View imageView, clickView;

        public ItemViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.vs_image);
            clickView = view.findViewById(R.id.image);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }


}
