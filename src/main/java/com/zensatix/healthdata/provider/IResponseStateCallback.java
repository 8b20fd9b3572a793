/*
 * Receives only a response state, with no data.
 */
package com.zensatix.healthdata.provider;

public interface IResponseStateCallback {
    void onResponse(int responseState);
}
