/*
 * Holds a printer address, a default unless one is given to the constructor or setter; the getter
 * first sleeps sleepTime milliseconds and then resets it to zero, so a delay applies to one call
 * only.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import android.content.Context;

public class DeviceSettings {

    String printerIP = "192.168.10.1";
    int sleepTime = 0;
boolean useThickPaper;
boolean throwsException;


    public DeviceSettings(Context context ){

    }

    public DeviceSettings(Context context , String IP){
        printerIP = IP;
    }

    public void setPrinterIP(String ip){
        printerIP = ip;
    }
    public String getPrinterIPAddress(){


        try {
            // If the sleep is interrupted, the trace is printed and the address is still returned.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sleepTime = 0;
        return printerIP;
    }


}
