/*
 * A view holder whose attach and detach hooks do nothing; the base class simply wraps the given
 * view.
 */
package com.fendarex.lockscreen12.b.controlcenter;

import android.view.View;

import com.fendarex.lockscreen12.theme.BaseViewHolder2;

class BlankView extends BaseViewHolder2 {
    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    BlankView(View v) {
        super(v);
    }
}
