/*
 * An option type with no state of its own, held as an item's settings.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

public class CollageItemOption extends ContentItem {

    public CollageItemOption() {
        super();
    }
}
