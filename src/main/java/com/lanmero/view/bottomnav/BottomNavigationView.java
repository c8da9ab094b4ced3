package com.lanmero.view.bottomnav;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material's bottom navigation bar under the name the store screens use; its item listener is
 * Material's selection listener.
 */
public class BottomNavigationView extends com.google.android.material.bottomnavigation.BottomNavigationView {

    public interface OnNavigationItemListener extends OnNavigationItemSelectedListener {
    }

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
