/*
 * Wraps an ordered list of InstagramImageData together with the pagination URL for the next page.
 * Out-of-range reads return null or false instead of throwing.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import java.util.ArrayList;

public class InstagramImageDataList {
  // Instagram image data list
  private ArrayList<InstagramImageData> imageDataList;

  // Instagram pagination url
  private String paginationUrl;

  public InstagramImageDataList() {
    super();
    imageDataList = new ArrayList<InstagramImageData>();
    paginationUrl = null;
  }

  public void add(InstagramImageData object) {
    imageDataList.add(object);
  }
  /**
   * An index at or beyond the size returns false and leaves the list unchanged.
   */
  public boolean remove(int index) {
    if(index < imageDataList.size()) {
      imageDataList.remove(index);
      return true;
    }
    return false;
  }

  /**
   * InstagramImageData doesn't override equals, so this matches by identity and removes only the
   * first occurrence.
   */
  public boolean remove(Object object) {
    for(int index = 0; index < imageDataList.size(); index++) {
      if(imageDataList.get(index).equals(object)) {
        imageDataList.remove(index);
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null past the end, so a null result can mean either an empty slot or an index out of
   * range.
   */
  public InstagramImageData get(int index) {
    if(index < imageDataList.size()) {
      return imageDataList.get(index);
    }
    return null;
  }

  /**
   * Returns the item that was at the index before the replacement.
   */
  public InstagramImageData set(int index, InstagramImageData data) {
    InstagramImageData replaceData = get(index);
    imageDataList.set(index, data);
    return replaceData;
  }

  public int size() {return imageDataList.size();}

  public void setPaginationUrl(String url) {paginationUrl = url;}

  public String getPaginationUrl() {return paginationUrl;}

  /**
   * Also resets the pagination URL, so a cleared list has no next page.
   */
  public void clear() {
    imageDataList.clear();
    paginationUrl = null;
  }
}
