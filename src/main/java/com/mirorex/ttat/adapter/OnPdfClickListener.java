/*
 * Callback PDF rows invoke with the position of the tapped row.
 */
package com.mirorex.ttat.adapter;

public interface OnPdfClickListener {
    void onPdfClick(int position);
}
