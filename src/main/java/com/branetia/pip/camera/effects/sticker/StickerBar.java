/*
 * A bar for picking and placing stickers, with a row of group tiles, a row of sticker buttons for
 * the chosen group, and an opacity seek bar shown by a toggle button. One bar is kept in a static
 * field. init detaches any earlier bar, inflates the layout, makes drawingLayout clickable, lets
 * existing stickers take touches, fills the group row and clicks the default group, which fills
 * the sticker row. Clicking a sticker adds a TextSticker to StickerConst.drawingLayout, and the
 * seek bar sets the active sticker's alpha. onBack detaches, notifies the listener and clears the
 * static instance, which TextSticker reads through getInstance.
 */
package com.branetia.pip.camera.effects.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.branetia.pip.camera.effects.MainApplication;
import com.branetia.pip.camera.effects.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerBar extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View rootView;

    private Context context;
    private LinearLayout groupContainer;
    private LinearLayout container;
    private HorizontalScrollView scrollView;
    private VerticalSeekBar verticalSeekbar;
    private ImageButton ibOpacity;

    /**
     * Index of the chosen group into StickerConst.stickerGroups and stickerCounts. addStickerTypes
     * sets it to 4 before clicking that tile.
     */
    private int selected = 0;
    /**
     * Group tiles in index order, so views.get(i) is the tile tagged i. A group click walks this
     * list to clear every tile's highlight.
     */
    private List<View> views = new ArrayList<>();

    private IOnStickerEvent listener;
    /**
     * The bar from the last init call, or null after onBack. TextSticker reaches it through
     * getInstance to move the opacity bar.
     */
    private static StickerBar _stickerView;

    public StickerBar(Context context) {
        super(context);
    }

    public StickerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public StickerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStickerEvent(IOnStickerEvent listener) {
        this.listener = listener;
    }

    public void onBack(){
        onDetach();
        if (listener != null){
            listener.onStickerBackOnClick();
        }
        _stickerView = null;
    }

    /**
     * Detaching the earlier bar runs responseStickers(false) and empties its rows. initView on the
     * new bar then calls responseStickers(true).
     */
    public static StickerBar init(Activity context) {
        if (_stickerView != null){
            _stickerView.onDetach();
        }
        _stickerView = new StickerBar(context);
        _stickerView.initView(context);
        return _stickerView;
    }

    public static StickerBar getInstance(){
        return _stickerView;
    }

    public void initView(Activity context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_bar_sticker, this, true) ;
        // StickerConst.drawingLayout must be set before this runs. Turning responses on lets
        // stickers already in it take touches again.
        StickerConst.drawingLayout.setClickable(true);
        StickerConst.responseStickers(true);
        // onCreateView must run before onStart, because onStart fills the rows and reads
        // verticalSeekbar, which onCreateView looks up.
        onCreateView();
        onStart();
    }

    public void onDetach() {
        // Stops stickers from handling touches and deselects them, so none shows its frame or
        // buttons once the bar closes.
        StickerConst.responseStickers(false);
        if(groupContainer != null){
            groupContainer.removeAllViews();
        }
        if(container != null){
            container.removeAllViews();
        }
        if(StickerConst.drawingLayout != null){
            StickerConst.drawingLayout.setClickable(false);
        }
    }

    // Fills the sticker group menu and selects the default group.
    private void addStickerTypes() {
        views.clear();
        groupContainer.removeAllViews();
        // Tile size and margins follow screen height. On a 1920 px screen a tile is 192 px square
        // and the margin is 16, giving 18 px left and right and 8 px top and bottom.
        int size_item = MainApplication.screenHeight / 10;
        int margin_item = MainApplication.screenHeight / 120;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_item, size_item);
        params.setMargins(margin_item + 2, margin_item / 2, margin_item + 2, margin_item / 2);
        for (int i = 0; i < StickerConst.stickerGroups.length; i ++) {
            BgItemView t = new BgItemView(context);
            String path = "images/stickers/" + StickerConst.stickerGroups[i] + "/e_icon_0.png";

            // Groups 0, 4 and 5 use their e_0 image as the tile icon instead of e_icon_0.
            // addSticker uses the same index test.
            if(0 == i || 4 == i || 5 == i){
                path  = "images/stickers/" + StickerConst.stickerGroups[i] + "/e_0.png";
            }

            t.setData(path, StickerConst.stickerGroups[i]);
            groupContainer.addView(t);
            // All tiles share one params object. The tag holds the group index that onClickType
            // reads back.
            t.setLayoutParams(params);
            t.setTag(i);
            t.setOnClickListener(onClickType);
            views.add(t);
        }
        selected = 4;
        // performClick runs onClickType, which sets selected from the tile's tag (the same 4),
        // highlights that tile and fills the sticker row. views needs at least five tiles here, or
        // get(4) throws.
        views.get(selected).performClick();
    }

    @SuppressLint("NewApi")
    private void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        }else {
            v.setBackgroundDrawable(d);
        }
    }

    public void setAlphaProgress(float alpha) {
        if (verticalSeekbar != null){
            // Maps an alpha in 0..1 to the bar's range, truncating: with a max of 100, alpha 0.5
            // gives progress 50. Setting the progress also reaches onProgressChanged.
            verticalSeekbar.setProgress((int) (verticalSeekbar.getMax() * alpha));
        }
    }

    private void addSticker() {
        // This guards the index into stickerCounts and stickerGroups, which must have the same length.
        if (selected < 0 || selected >= StickerConst.stickerCounts.length ) {
            return;
        }

        if (container != null) {
            container.removeAllViews();
            int size_item = MainApplication.screenHeight / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_item, size_item);

            String typeName = StickerConst.stickerGroups[selected];
            // Each group click rebuilds the row from scratch, with one button per entry of
            // stickerCounts for that group.
            for (int i = 0; i < StickerConst.stickerCounts[selected]; i++) {
                ImageButton t = new ImageButton(context);
                String path = "images/stickers/" + typeName + "/e_icon_" + i + ".png";
                String icon_path = "images/stickers/" + typeName + "/e_" + i + ".png";
                if (0 == selected || 4 == selected || 5 == selected) {
                    path = icon_path;
                }

                // A missing asset only prints the trace. The button is still added, without an
                // image.
                try (InputStream in = context.getAssets().open(path)) {
                    t.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                container.addView(t);

                // Returns the row to its start, so a newly chosen group is shown from its first
                // sticker.
                scrollView.scrollTo(0, 0);

                t.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Clearing the background leaves only the icon. setBackground uses
                // setBackgroundDrawable below Jelly Bean.
                setBackground(t, null);
                t.setLayoutParams(params);
                // The tag is always the full e_i image path that onClick passes to TextSticker,
                // even when the button shows the e_icon_i icon.
                t.setTag(icon_path);
                t.setOnClickListener(onClick);
            }
        }
    }

    // Selects a sticker group and lists its stickers.
    private View.OnClickListener onClickType = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags set by addStickerTypes are 0 or more. A negative tag is ignored.
            if ((int) v.getTag() >= 0) {
                selected = (int) v.getTag();
                for (View view : views) {
                    view.setSelected(false);
                }
                v.setSelected(true);
                addSticker();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticker_opacity_button:{
                // Flips the button's selected state. The bar is shown and enabled only while the
                // button is selected, and INVISIBLE keeps its space in the layout.
                ibOpacity.setSelected(!ibOpacity.isSelected());
                if(ibOpacity.isSelected()){
                    verticalSeekbar.setVisibility(View.VISIBLE);
                    verticalSeekbar.setEnabled(true);
                }else {
                    verticalSeekbar.setVisibility(View.INVISIBLE);
                    verticalSeekbar.setEnabled(false);
                }
                break;
            }
            default:
                break;
        }
    }

    // Adds the clicked sticker to the drawing layout.
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deactivates every existing sticker first, so the new sticker, which starts active,
            // is the one with a frame and the one the opacity bar controls.
            StickerConst.invalidateStickers();
            String path = v.getTag().toString();
            TextSticker sticker = new TextSticker(context, path);
            // The new sticker starts at the bar's current opacity: progress 50 of 100 gives alpha
            // 0.5.
            sticker.setAlpha(((float) verticalSeekbar.getProgress()) / verticalSeekbar.getMax());
            StickerConst.drawingLayout.addView(sticker);
        }

    };

    private void onCreateView() {
        groupContainer = rootView.findViewById(R.id.sticker_group_scroll_container_view);
        container = rootView.findViewById(R.id.sticker_scroll_container_view);
        scrollView = rootView.findViewById(R.id.sticker_scroll_view);
        verticalSeekbar = rootView.findViewById(R.id.sticker_opacity_seek_bar);
        verticalSeekbar.setOnSeekBarChangeListener(this);
        ibOpacity = rootView.findViewById(R.id.sticker_opacity_button);
        ibOpacity.setSelected(false);
        ibOpacity.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sticker_opacity_seek_bar:{
                // The loop stops at the first active sticker in child order and changes only that
                // one.
                for (int i = 0; i < StickerConst.drawingLayout.getChildCount(); i++) {
                    View child = StickerConst.drawingLayout.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isActive()) {
                            sticker.setAlpha((float) progress / seekBar.getMax());
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * After the rows are built, the first active sticker, if any, moves the bar to its alpha, e.g.
     * 0.8 with a max of 100 gives 80. With none active, the bar keeps its value.
     */
    private void onStart() {
        addStickerTypes();
        for (int i = 0; i < StickerConst.drawingLayout.getChildCount(); i++) {
            View child = StickerConst.drawingLayout.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isActive()) {
                    verticalSeekbar.setProgress((int) (sticker.getStickerAlpha() * verticalSeekbar.getMax()));
                    break;
                }
            }
        }
    }

    /**
     * Callback for the bar's back action. onBack calls it after detaching and before clearing the
     * static instance.
     */
    public interface IOnStickerEvent {
        public void onStickerBackOnClick();
    }
}
