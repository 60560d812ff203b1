/*
 * Loads a saved layout in the background and hands it to a callback. The path given to execute
 * goes to LayoutDataFile.getUserFileAll, which returns the layout file name and its SaveDataInfo
 * header. Both are filled into a new LayoutInfo, and onPostExecute passes that object to the
 * callback on the UI thread. The callback receives null when an IOException occurred.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

class LayoutDataLoadTask extends AsyncTask<Object, Void, LayoutInfo> {

    private LayoutDataLoadTaskCallback mLayoutDataLoadTaskCallback;
    private LayoutDataFile mLayoutDataFile;
    private String mWorkFolder;

    LayoutDataLoadTask(LayoutDataFile layoutDataFile, String workFolder, LayoutDataLoadTaskCallback layoutDataLoadTaskCallback) {
        mLayoutDataFile = layoutDataFile;
        mWorkFolder = workFolder;
        mLayoutDataLoadTaskCallback = layoutDataLoadTaskCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected LayoutInfo doInBackground(Object... args) {
        // args[0] must be a String path; any further arguments are ignored.
        String path = (String) args[0];
        LayoutInfo info = new LayoutInfo();
        try {
            // result[0] holds the layout file name and result[1] the SaveDataInfo. A null result
            // still returns an empty LayoutInfo, not null.
            Object[] result = mLayoutDataFile.getUserFileAll(path);
            if (result != null) {
                String fileName = (String) result[0];
                if (fileName != null && !fileName.isEmpty()) {
                    info.loadLayoutInfoFile(fileName, false);
                    File file = new File(fileName);
                    // The folder that holds the layout file becomes the object folder.
                    info.setObjectFolder(file.getParent());
                }
                SaveDataInfo saveDataInfo = (SaveDataInfo) result[1];
                if (saveDataInfo != null) {
                    int saveMode = saveDataInfo.getSaveMode();
                    // Edit mode (0) and auto mode (1) both take the create timestamp; any other
                    // mode leaves the edit timestamp unset.
                    if (saveMode == 0) {
                        info.setEditTimeStamp(saveDataInfo.getCreateTimeStamp());
                    } else if (saveMode == 1) {
                        info.setEditTimeStamp(saveDataInfo.getCreateTimeStamp());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A null result tells the callback that loading failed.
            info = null;
        }

        return info;
    }

    @Override
    protected void onPostExecute(LayoutInfo info) {
        // Without a callback the loaded result is dropped.
        if (mLayoutDataLoadTaskCallback != null) {
            mLayoutDataLoadTaskCallback.notifyLayoutDataLoadTask(info);
        }
    }


    /**
     * コールバックインターフェース
     */
    public interface LayoutDataLoadTaskCallback {
        void notifyLayoutDataLoadTask(LayoutInfo info);
    }
}
