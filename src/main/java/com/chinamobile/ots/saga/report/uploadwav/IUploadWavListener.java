/*
 * Callback for the end of a voice file upload, given the success flag and the file list.
 */
package com.chinamobile.ots.saga.report.uploadwav;

/**
 * Told when a voice file's upload ends: whether it went, and the file and its upload code.
 */
public interface IUploadWavListener {

    void onUploadFinish(boolean isSuccess, String[] fileList);
}
