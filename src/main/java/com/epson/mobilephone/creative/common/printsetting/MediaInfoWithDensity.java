package com.epson.mobilephone.creative.common.printsetting;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;

/**
 * Print setting tables that the driver's {@link MediaInfo} has no table for: the print density
 * ("Concentration") the setting screens offer as 0, 1 and 2.
 */
public class MediaInfoWithDensity {

    public static class DensityState extends MediaInfo.AbstractInfo {
        public DensityState() {
            putID(0, R.string.str_density_standard);
            putID(1, R.string.str_density_light);
            putID(2, R.string.str_density_dark);
        }
    }
}
