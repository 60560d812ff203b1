/*
 * Holds one Instagram media item: remote thumbnail and standard-size URLs and, once downloaded,
 * local file paths and a content Uri. Every field starts null and is set through plain setters;
 * nothing here checks or links the URL and local forms.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.net.Uri;

public class InstagramImageData {
  // Instagram image data with url
  private String thumbnailImageURL;
  private String standardImageURL;

  // Instagram image data with local path
  private String localThumbnailImagePath;
  private String localStandardImagePath;

  // Instagram image data with local uri
  private Uri localStandardImageUri;
  public InstagramImageData() {
    thumbnailImageURL = null;
    standardImageURL = null;
  	localThumbnailImagePath = null;
  	localStandardImagePath = null;
  	localStandardImageUri = null;
  }

  /**
   * The thumbnail URL comes first and the standard URL second; the local path and Uri fields stay
   * null until the image is saved.
   */
  public InstagramImageData(String thumbnail, String standard) {
  	localThumbnailImagePath = null;
  	localStandardImagePath = null;
  	localStandardImageUri = null;

    thumbnailImageURL = thumbnail;
    standardImageURL = standard;
  }

  public void setThumbnailImageURL(String url) {thumbnailImageURL = url;}
  public String getThumbnailImageURL() {return thumbnailImageURL;}

  public void setStandardImageURL(String url) {standardImageURL = url;}
  public String getStandardImageURL() {return standardImageURL;}

  public void setLocalThumbnailImagePath(String path) {localThumbnailImagePath = path;}
  public String getLocalThumbnailImagePath() {return localThumbnailImagePath;}

  public void setLocalStandardImagePath(String path) {localStandardImagePath = path;}
  public String getLocalStandardImagePath() {return localStandardImagePath;}

  public void setLocalStandardImageUri(Uri uri) {localStandardImageUri = uri;}
  public Uri getLocalStandardImageUri() {return localStandardImageUri;}
}
