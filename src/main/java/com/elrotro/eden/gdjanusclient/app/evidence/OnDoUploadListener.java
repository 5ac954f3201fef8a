package com.elrotro.eden.gdjanusclient.app.evidence;

/**
 * Asks for a file to upload into the folder at a position of the list.
 */
public interface OnDoUploadListener {
    void doUpload(int pos);
}
