/*
 * A FlexboxLayoutManager that takes only an AppBaseActivity as its context and turns incoming
 * params into Flexbox params.
 */
package com.lanmero.onboard

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.lanmero.activities.AppBaseActivity

class SafeFlexboxLayoutManager : FlexboxLayoutManager {
    constructor(context: AppBaseActivity, flexDirection: Int, flexWrap: Int) : super(context, flexDirection, flexWrap) {}

    // Always wraps the given params in Flexbox layout params.
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        // Any incoming params type, plain or margin, comes back as the Flexbox-specific subclass
        // the manager reads.
        return FlexboxLayoutManager.LayoutParams(lp)
    }
}
