package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's pager (vp_home), kept in ViewPager's package where the home screen looks for
 * it.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
