/*
 * Builds AlertDialogs whose title area is a layout inflated once per builder and installed as the
 * custom title, so titles and icons given through the usual builder calls also appear in that
 * view. Each constructor inflates the view as soon as the base builder exists. The title and icon
 * overrides first call the base method and then copy the same text or drawable into the inflated
 * view, returning what the base method returned so chaining still works. The title text may wrap
 * to several lines and uses a fixed colour resource.
 */
package com.epson.sd.common.util.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.epson.sd.common.util.R;

/**
 * ダイアログのbuilder
 */
public class CustomTitleAlertDialogBuilder extends AlertDialog.Builder {
  // Dialogのタイトル色
  private static final int TITLES_COLOR = R.color.all_black;
  // ダイアログのタイトルが改行可能な行数
  private static final int TITLES_LINES = 5;

  /**
   * Inflated title layout shared by every setter below; if inflation yields null, all later title
   * and icon updates are skipped.
   */
  ViewGroup titleView = null;

  public CustomTitleAlertDialogBuilder(Context context) {
    super(context);
    // Inflation happens here so the custom title already exists before any setTitle or setIcon
    // call tries to write into it.
    setUpCustomTitle();
  }

  public CustomTitleAlertDialogBuilder(Context context, int theme) {
    super(context, theme);
    setUpCustomTitle();
  }

  @Override
  public AlertDialog.Builder setTitle(CharSequence title) {
    AlertDialog.Builder builder = super.setTitle(title);
    setCustomTitle(title);
    return builder;
  }

  @Override
  public AlertDialog.Builder setTitle(int titleId) {
    AlertDialog.Builder builder = super.setTitle(titleId);
    // The resource id is resolved to text here because the custom TextView needs the CharSequence
    // itself.
    setCustomTitle(getContext().getText(titleId));
    return builder;
  }

  @Override
  public AlertDialog.Builder setIcon(Drawable icon) {
    AlertDialog.Builder builder = super.setIcon(icon);
    setCustomTitleIcon(icon);
    return builder;
  }

  @Override
  public AlertDialog.Builder setIcon(int iconId) {
    AlertDialog.Builder builder = super.setIcon(iconId);
    // Loaded with a null theme so the same image the base builder shows is also put into the
    // custom icon view.
    setCustomTitleIcon(ResourcesCompat.getDrawable(getContext().getResources(), iconId, null));
    return builder;
  }

  private void setUpCustomTitle() {
    LayoutInflater inflater = (LayoutInflater) getContext().
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the builder, not a container, takes the view as its custom
    // title.
    titleView = (ViewGroup) inflater.inflate(R.layout.alert_dialog_title, null);

    if (titleView != null) {
      setCustomTitle(titleView);
      // The view with id alertTitle receives the line limit and colour once; a layout without that
      // id simply keeps its defaults.
      TextView titleText = (TextView) titleView.findViewById(R.id.alertTitle);
      if (titleText != null) {
        // タイトルが長い場合は複数行表示する
        titleText.setMaxLines(TITLES_LINES);
        titleText.setTextColor(ContextCompat.getColor(getContext(), TITLES_COLOR));
      }
    }
  }

  private void setCustomTitle(CharSequence title) {
    if (titleView != null) {
      TextView titleText = (TextView) titleView.findViewById(R.id.alertTitle);
      if (titleText != null) {
        titleText.setText(title);
      }
    }
  }

  private void setCustomTitleIcon(Drawable icon) {
    if (titleView != null) {
      ImageView iconView = (ImageView) titleView.findViewById(R.id.icon);
      if (iconView != null) {
        iconView.setImageDrawable(icon);
      }
    }
  }
}
