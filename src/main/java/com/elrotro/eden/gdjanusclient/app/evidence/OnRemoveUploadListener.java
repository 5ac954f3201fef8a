package com.elrotro.eden.gdjanusclient.app.evidence;

import com.elrotro.eden.gdjanusclient.app.model.FileVO;

/**
 * Told that the user took a file off the upload list.
 */
public interface OnRemoveUploadListener {
    void removeUpload(FileVO vo);
}
