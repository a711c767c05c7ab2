// Stand-in for the pull-to-refresh layout of the com.dinuscxj "recyclerrefreshlayout" library,
// which no registry here serves. It hands the work on to AndroidX's SwipeRefreshLayout.
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
