/*
 * Callback receiving the running count of answered questions after each answer tap.
 */
package com.mirorex.ttat.adapter;

public interface OnSubmitClickListener {

    void onButtonClick(int answers);
}
