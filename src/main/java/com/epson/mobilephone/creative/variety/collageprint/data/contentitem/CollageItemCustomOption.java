package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

/**
 * カスタムオプション
 */

public class CollageItemCustomOption extends CollageItemOption {
}
