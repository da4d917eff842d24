package com.qiniu.android.netdiag;

/**
 * Stand-in for the netdiag library's Output: where Ping writes a line for each round trip.
 */
public interface Output {

    void write(String line);
}
