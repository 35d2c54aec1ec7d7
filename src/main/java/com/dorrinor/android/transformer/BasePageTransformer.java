package com.dorrinor.android.transformer;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the page transformers DorriNor hands to its ViewPager.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {
}
