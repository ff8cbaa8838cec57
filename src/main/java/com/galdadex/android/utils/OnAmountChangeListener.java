/*
 * Callback that receives a changed user amount as an int.
 */
package com.galdadex.android.utils;

public interface OnAmountChangeListener{
    public void onAmountChange(int userAmount);
}
