/*
 * Static helpers for photo book printing. drawHoleBitmap copies a page bitmap and draws a hole
 * guide strip on the copy. createNewPhotoBookGuidance and createAlertDialog build paper-loading
 * guide dialogs, chosen by paper size, page parity and orientation, but do not show them.
 * isGuideTypePrinter reads the capability list from MenudataAdapter, and isRearTrayTypePrinter
 * checks a fixed list of names. deleteOldPhotoBookFile empties an old user folder once, guarded by
 * a SharedPreferences flag; apart from that flag and the fixed printer list, the helpers keep no
 * state.
 */
package com.epson.mobilephone.creative.variety.photobook.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.MenudataAdapter;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.sd.common.util.EpLog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBookUtils {
  /**
   * Matched with equals, so a model name must equal an entry exactly, case and suffix included.
   */
  private static String[] rearTrayPrinters = {
          "PF-70 Series",
          "PF-71 Series",
          "EP-10VA Series"
  };

  private PhotoBookUtils() {
  }

  public static Bitmap drawHoleBitmap(Resources resource, Bitmap userBitmap, int pageNum) {
    int userBitmpaWidth = userBitmap.getWidth();
    int userBitmpaHeight = userBitmap.getHeight();

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    Bitmap holeGuideDummy =
            BitmapFactory.decodeResource(resource, R.drawable.holes, options);

    // The first decode read only the bounds. The sample size is the guide's height divided by the
    // page's longer side, in whole numbers: a guide 2000 high and a page 900 long give 2, so it
    // decodes at half size; a result of 0 or 1 decodes at full size.
    if (userBitmpaWidth > userBitmpaHeight) {
      options.inSampleSize = options.outHeight / userBitmpaWidth;
    } else {
      options.inSampleSize = options.outHeight / userBitmpaHeight;
    }

    int drawBitmapHeight;
    int drawBitmapWidth;
    // The guide is scaled so its height equals the page's longer side, keeping the aspect ratio
    // from the first decode: a 100 x 2000 guide on a 1200 x 900 page becomes 60 x 1200.
    if (userBitmpaWidth > userBitmpaHeight) {
      drawBitmapHeight = userBitmap.getWidth();
      drawBitmapWidth = options.outWidth * drawBitmapHeight / options.outHeight;
    } else {
      drawBitmapHeight = userBitmap.getHeight();
      drawBitmapWidth = options.outWidth * drawBitmapHeight / options.outHeight;
    }

    options.inJustDecodeBounds = false;
    holeGuideDummy = BitmapFactory.decodeResource(resource, R.drawable.holes, options);
    Bitmap holeGuide = Bitmap.createScaledBitmap(holeGuideDummy, drawBitmapWidth, drawBitmapHeight, false);
    // createScaledBitmap can return its input when the size already matches, so the source is
    // recycled only when it is a different object.
    if (holeGuideDummy != null && holeGuideDummy != holeGuide) {
      holeGuideDummy.recycle();
    }

    // The result is a new bitmap that the caller owns; userBitmap is only read.
    Bitmap drawCompletedBitmap = Bitmap.createBitmap(
            userBitmap.getWidth(),
            userBitmap.getHeight(),
            Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(drawCompletedBitmap);
    canvas.drawBitmap(userBitmap, 0, 0, null);

    // On a landscape page the guide is turned 90 degrees so its long side runs along the top edge.
    // On a portrait page an even pageNum puts it against the right edge and an odd one against the
    // left.
    if (userBitmpaWidth > userBitmpaHeight) {
      Matrix mtx = new Matrix();
      mtx.postRotate(90);
      Bitmap rotatedBitmap = Bitmap.createBitmap(holeGuide, 0, 0, holeGuide.getWidth(), holeGuide.getHeight(), mtx, true);
      canvas.drawBitmap(rotatedBitmap, 0, 0, null);
      if (rotatedBitmap != null) {
        rotatedBitmap.recycle();
      }
    } else {
      if (pageNum % 2 == 0) {
        canvas.drawBitmap(holeGuide, drawCompletedBitmap.getWidth() - holeGuide.getWidth() - 1, 0, null);
      } else {
        canvas.drawBitmap(holeGuide, 0, 0, null);
      }
    }

    if (holeGuide != null) {
      holeGuide.recycle();
    }

    return drawCompletedBitmap;
  }

  public static AlertDialog.Builder createNewPhotoBookGuidance(
          final Context context,
          int pageNum,
          int paperSizeType,
          boolean isPageSelected,
          boolean isPortrait,
          String ok,
          DialogInterface.OnClickListener onClickOKListener,
          String cancel,
          DialogInterface.OnClickListener onClickCancelListener
  ) {

    AlertDialog.Builder builderGuide = new AlertDialog.Builder(context);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view;

    // 0 is A4, anything else is A5
    if (paperSizeType != 0) {
      view = inflater.inflate(R.layout.new_photobook_print_guide_a5, null);

      ImageView imageView1 = (ImageView) view.findViewById(R.id.guide_image1);

      // An even pageNum selects the page_odd picture and an odd pageNum the page_even picture.
      if ((pageNum) % 2 == 0) {
        Drawable drawableImage1 = context.getDrawable(R.drawable.page_odd);
        imageView1.setImageDrawable(drawableImage1);
      } else {
        Drawable drawableImage1 = context.getDrawable(R.drawable.page_even);
        imageView1.setImageDrawable(drawableImage1);
      }
    } else {
      if (isPageSelected) {
        view = inflater.inflate(R.layout.new_photobook_print_guide_a4, null);
        TextView guide2 = (TextView) view.findViewById(R.id.guide_text2);

        guide2.setText(R.string.PB_GUIDE_PHOTOBOOK_A4_2);
        guide2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        guide2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The link target comes from a string resource and opens in whatever app handles
            // ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.PB_GUIDE_PHOTOBOOK_A4_2_URL)));
            context.startActivity(intent);
          }
        });
      } else {
        view = inflater.inflate(R.layout.new_photobook_print_guide_a4_single_page, null);

        ImageView imageView1 = (ImageView) view.findViewById(R.id.guide_image1);

        Drawable drawableImage1;
        if (isPortrait) {
          drawableImage1 = context.getDrawable(R.drawable.page_portrait);
        } else {
          drawableImage1 = context.getDrawable(R.drawable.page_landscape);
        }
        imageView1.setImageDrawable(drawableImage1);
      }
    }

    builderGuide.setView(view);
    // Back and touches outside can't dismiss the dialog, so it closes only through the OK or
    // cancel button.
    builderGuide.setCancelable(false);
    builderGuide.setPositiveButton(ok, onClickOKListener);
    builderGuide.setNegativeButton(cancel, onClickCancelListener);

    return builderGuide;
  }

  /**
   * Print guide of one album page for the printer printerName: which side of the sheet to load
   * for page pageNum (the odd/even page picture). The caller shows it.
   */
  public static AlertDialog.Builder createAlertDialog(
          final Context context,
          String printerName,
          int pageNum,
          String ok,
          DialogInterface.OnClickListener onClickOKListener,
          String cancel,
          DialogInterface.OnClickListener onClickCancelListener
  ) {
    // Paper type 1 takes the A5 branch, which ignores isPageSelected and isPortrait, so the false
    // and true arguments have no effect.
    AlertDialog.Builder builder = createNewPhotoBookGuidance(context, pageNum, 1, false, true,
            ok, onClickOKListener, cancel, onClickCancelListener);
    builder.setTitle(printerName);
    return builder;
  }

  /**
   * Loads the menu data and walks the Capabilities array. The first entry whose joined DeviceIDs
   * text contains the model name decides the result: true only when its FunctionIDs contain
   * Creative-PBGuideFirst. Because this is a substring test, a name that is part of a longer ID
   * also matches. No match, or a JSONException, gives false.
   */
  public static boolean isGuideTypePrinter(String printerModelName) {
    JSONObject jsonObject;
    boolean isGuideTypePrinter = false;

    try {
      MenudataAdapter menuAdapt = new MenudataAdapter();

      menuAdapt.setContext(EpApp.getAppContext());
      menuAdapt.parseJSONFile();
      jsonObject = menuAdapt.generateJSONFile();

      JSONArray jArray = jsonObject.getJSONArray("Capabilities");
      for (int i = 0; i < jArray.length(); i++) {
        jsonObject = jArray.getJSONObject(i);
        if (menuAdapt.JSONArrayToString(jsonObject.getJSONArray("DeviceIDs")).contains(printerModelName)) {
          if (menuAdapt.JSONArrayToString(jsonObject.getJSONArray("FunctionIDs"))
                  .contains("Creative-PBGuideFirst")) {
            return true;
          }
          // Once a device entry has matched, later entries are not checked.
          return false;
        }
      }
    } catch (JSONException e) {
      EpLog.e("isGuideTypePrinter", "error code = " + e.toString());
    }

    return isGuideTypePrinter;
  }

  public static boolean isRearTrayTypePrinter(String printerModelName) {
    for (String printerName : rearTrayPrinters) {
      if (printerName.equals(printerModelName)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Deletes the files directly inside the old user folder but keeps the folder itself. It then
   * sets the launched flag so later calls return at once.
   */
  public static void deleteOldPhotoBookFile(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(
            PhotoBookCommonDefine.PREFERENCES_KEY_PHOTOBOOK_HAVE_LAUNCHED, Context.MODE_PRIVATE);

    if (prefs.getBoolean(PhotoBookCommonDefine.PARAM_KEY_PHOTOBOOK_HAVE_LAUNCHED,false)) {
      // 旧で削除済みの場合は処理をしない
      return;
    }

    String pathOld = CollagePrint.getUserFolder(context, true);
    File dirOld = new File(pathOld);
    if (dirOld.exists()) {
      // 旧フォルダの中身を削除
      File[] oldfiles = dirOld.listFiles();
      if (oldfiles != null) {
        // Only direct children are passed to delete, and its boolean result is not checked.
        for (File oldfile : oldfiles) {
          // そのファイルを削除
          oldfile.delete();
        }
      }

      // 旧フォルダは残す
    }

    // The flag is set even when the folder was missing or a delete did not succeed, so there is no
    // second attempt; apply writes it asynchronously.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PhotoBookCommonDefine.PARAM_KEY_PHOTOBOOK_HAVE_LAUNCHED, true);
    editor.apply();
  }
}
