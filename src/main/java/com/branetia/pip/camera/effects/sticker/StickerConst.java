package com.branetia.pip.camera.effects.sticker;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shared sticker data. stickerGroups and stickerCounts are parallel arrays indexed by group, and each
 * count is the number of e_N files under that group's folder.
 */
public class StickerConst {
    public static final String[] stickerGroups = {
            "Animal",
            "Candy",
            "Comic",
            "Emoji",
            "Emoji2",
            "Food",

            "Love",
            "Monster"
    };

    public static final int[] stickerCounts = {
            70,
            20,
            28,
            25,
            67,
            62,

            55,
            36
    };

    /**
     * This is set from outside before any sticker code runs; most callers here read it without a
     * null check.
     */
    public static RelativeLayout drawingLayout;

    /**
     * Clears the selection on every sticker while leaving touch handling on.
     */
    public static void invalidateStickers(){
        if(drawingLayout != null){
            if(drawingLayout.getChildCount() != 0){
                for (int i = 0; i < drawingLayout.getChildCount(); i++) {
                    View child = drawingLayout.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        sticker.setActive(false);
                    }
                }
            }
        }
    }

    /**
     * Turns touch on or off for every sticker and deselects it. Deselecting brings no sticker to
     * front, so the children keep their order while the loop walks them.
     */
    public static void responseStickers(boolean isResponse){
        if(drawingLayout != null){
            if(drawingLayout.getChildCount() != 0){
                for (int i = 0; i < drawingLayout.getChildCount(); i++) {
                    View child = drawingLayout.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        sticker.setActive(false);
                        sticker.setIsResponse(isResponse);
                    }
                }
            }
        }
    }

}
