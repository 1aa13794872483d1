/*
 * Fills a shared list of named colour matrices that the editor picks from by index. The order here
 * is the order of the effect row, and the first entry, the identity matrix, is the default.
 */
package com.branetia.pip.camera.effects.effects;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's colour effects, each a name and the ColorMatrix that recolours the photo.
 */
public class EffectList {

    public static class Effect {
        public final String name;
        public final ColorMatrix matrix;

        Effect(String name, ColorMatrix matrix) {
            this.name = name;
            this.matrix = matrix;
        }
    }

    public static final List<Effect> effects = new ArrayList<>();

    public static void init() {
        // Cleared first, so a second init does not repeat the entries.
        effects.clear();
        effects.add(new Effect("Original", new ColorMatrix()));
        ColorMatrix mono = new ColorMatrix();
        mono.setSaturation(0);
        effects.add(new Effect("Mono", mono));
        effects.add(new Effect("Sepia", new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0})));
        // Each row gives one output channel as a mix of R, G, B and A plus an offset; here a red
        // of 200 becomes 255 - 200 = 55.
        effects.add(new Effect("Invert", new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0})));
        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.8f);
        effects.add(new Effect("Vivid", vivid));
        // Red is scaled by 0.8 and blue by 1.2 plus 30, so a blue of 100 becomes 150.
        effects.add(new Effect("Cool", new ColorMatrix(new float[]{
                0.8f, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1.2f, 0, 30,
                0, 0, 0, 1, 0})));
    }
}
