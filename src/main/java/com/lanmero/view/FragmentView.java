/*
 * Adds nothing to BaseToolView but a constructor taking only context and fragment.
 */
package com.lanmero.view;

import android.content.Context;

import com.lanmero.fragments.BaseFragment;

public abstract class FragmentView extends BaseToolView {

    public FragmentView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

}
