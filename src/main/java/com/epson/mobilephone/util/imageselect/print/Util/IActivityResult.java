/*
 * Callback that receives an ActivityResult together with the list position it belongs to.
 */
package com.epson.mobilephone.util.imageselect.print.Util;

import androidx.activity.result.ActivityResult;

public interface IActivityResult {
    void runActivityResult(ActivityResult result, int position);
}
