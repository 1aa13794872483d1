/*
 * A FrameLayout tile that shows an image above a caption, filled from an asset path or a resource
 * id, and restyles itself when selected. StickerBar builds one per sticker group and sets exactly
 * one of them selected on each group click.
 */
package com.branetia.pip.camera.effects.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branetia.pip.camera.effects.R;

import java.io.InputStream;

public class BgItemView extends FrameLayout{

    private ImageView imageview;
    private TextView textview;

    public BgItemView(Context context){
        super(context);
        init();
    }

    public BgItemView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root and attachToRoot true puts the layout's views inside this
        // FrameLayout, so the findViewById calls below find them.
        inflater.inflate(R.layout.layout_bg_item, this, true) ;
        imageview = findViewById(R.id.imageview);
        textview = findViewById(R.id.textview);
    }

    public void setData(String path, String text) {
        // Try-with-resources closes the asset stream. If opening throws, the exception is dropped,
        // the old image stays and the caption below is still set.
        try (InputStream instr = getContext().getAssets().open(path)) {
            imageview.setImageBitmap(BitmapFactory.decodeStream(instr));
        }
        catch (Exception e){

        }
        textview.setText(text);
    }

    public void setData(int imageId, String text) {
        try{
            imageview.setImageResource(imageId);
        }
        catch (Exception e){

        }
        textview.setText(text);
    }

    /**
     * Replaces only the image and leaves the caption as it is. It loads the asset the same way as
     * setData.
     */
    public void updateData(String path)
    {
        try (InputStream instr = getContext().getAssets().open(path)) {
            imageview.setImageBitmap(BitmapFactory.decodeStream(instr));
        }
        catch (Exception e){

        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected){
            setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colo_selected));
            // MULTIPLY multiplies each pixel's channels by the colour's, so white parts of the
            // icon take the highlight colour and black stays black.
            imageview.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_btn_blue_txt), PorterDuff.Mode.MULTIPLY);
            textview.setTextColor(ContextCompat.getColor(getContext(),R.color.color_btn_blue_txt));
        }
        else{
            // Deselecting restores the color_none background, removes the tint and sets the
            // caption back to white, undoing each change of the selected branch.
            setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_none));
            imageview.clearColorFilter();
            textview.setTextColor(Color.WHITE);
        }
    }
}
