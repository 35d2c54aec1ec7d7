/*
 * Loads a typeface from the assets once per path and caches it. It then walks a view tree and sets
 * the typeface on every TextView, keeping each view's current style.
 */
package com.lf.view.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets a font from the assets on every TextView of a view tree.
 */
public class FontHelper {
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * Does nothing when the app ships no such font.
     */
    public static void applyFont(Context context, View root, String assetPath) {
        Typeface typeface = getTypeface(context, assetPath);
        if (typeface == null || root == null) {
            return;
        }
        apply(root, typeface);
    }

    /**
     * Synchronized because the static HashMap is shared by every caller and is not thread-safe.
     */
    private static synchronized Typeface getTypeface(Context context, String assetPath) {
        // containsKey is used instead of a null check, so a missing asset caches null and is never
        // loaded again.
        if (!sTypefaces.containsKey(assetPath)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // no such asset
            }
            sTypefaces.put(assetPath, typeface);
        }
        return sTypefaces.get(assetPath);
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            // Passing the old style keeps bold or italic; TextView simulates the style when the
            // asset font lacks it.
            textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion reaches every descendant, including Buttons and EditTexts, since they
                // are TextViews.
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
