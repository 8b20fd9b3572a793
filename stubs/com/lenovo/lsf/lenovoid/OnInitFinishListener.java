/*
 * Stand-in for OnInitFinishListener of the maker's sign-in SDK (com.lenovo.lsf.lenovoid), which no
 * package registry serves.
 */
package com.lenovo.lsf.lenovoid;

public interface OnInitFinishListener {
    void onInitFinish();
}
