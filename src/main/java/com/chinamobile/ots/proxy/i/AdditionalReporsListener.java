/*
 * A single-method callback: the report files of one section arrive together in one call, along
 * with the folder they belong to.
 */
package com.chinamobile.ots.proxy.i;

/**
 * Told of the reports of an additional (manual test) report once they are written: their
 * section's folder and the report files.
 */
public interface AdditionalReporsListener {

    void onReportsCreate(String sectionPath, String[] reportPaths);
}
