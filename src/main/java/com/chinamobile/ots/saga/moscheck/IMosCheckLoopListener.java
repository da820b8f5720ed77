/*
 * A single callback that receives a whole list of MosBean scores in one call.
 */
package com.chinamobile.ots.saga.moscheck;

import java.util.List;

/**
 * Told of the MOS scores that the server gave.
 */
public interface IMosCheckLoopListener {

    void onCheckFinish(List<MosBean> scores);
}
