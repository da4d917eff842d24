/*
 * Implementers must check server for null before use, since the profile row passes none.
 */
package com.pelmezo.secure.Interface;

import com.pelmezo.secure.Extra.ServerModel;

/**
 * A tap on the server list: a null server means the profile row, otherwise a city was chosen.
 */
public interface ServerCallBack {

    void onServerClick(int position, ServerModel server);
}
