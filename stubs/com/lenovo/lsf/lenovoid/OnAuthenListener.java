/*
 * Stand-in for OnAuthenListener of the maker's sign-in SDK (com.lenovo.lsf.lenovoid), which no
 * package registry serves.
 */
package com.lenovo.lsf.lenovoid;

public interface OnAuthenListener {
    /**
     * @param ret true with the signed-in user's token (ST data), false with null when no one signed in
     */
    void onFinished(boolean ret, String authenData);
}
