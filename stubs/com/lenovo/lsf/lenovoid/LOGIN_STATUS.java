/*
 * Stand-in for LOGIN_STATUS of the maker's sign-in SDK (com.lenovo.lsf.lenovoid), which no package
 * registry serves.
 */
package com.lenovo.lsf.lenovoid;

public enum LOGIN_STATUS {
    ONLINE, OFFLINE
}
