package com.service.ihro.Model;

import android.view.View;

/**
 * Taps on a RecyclerView row, reported by RecyclerTouchListener with the row's position.
 */
public interface ClickListener {
    /**
     * position can be RecyclerView.NO_POSITION while adapter changes are pending.
     */
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
