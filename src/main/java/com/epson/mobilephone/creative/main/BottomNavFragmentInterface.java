package com.epson.mobilephone.creative.main;

/**
 * Interface for Action of back-press and fragment selected in bottom navigation bar
 */
public interface BottomNavFragmentInterface {
    /**
     * back-press action
     * @return true if doesn't do further action, false otherwise
     */
    boolean onBackPressed();

    /**
     * Fragment selected action
     */
    void onTabSelected();
}
