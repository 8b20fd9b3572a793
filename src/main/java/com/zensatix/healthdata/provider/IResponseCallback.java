/*
 * Receives a response state together with a single byte value.
 */
package com.zensatix.healthdata.provider;

public interface IResponseCallback {
    void onResponse(int responseState, byte value);
}
