/*
 * Renders a monthly or weekly schedule page onto an Android Canvas by pairing a JSON layout asset
 * with strings and colors built at run time. draw first gets the image size and margins for the
 * paper, picks the weekday labels and whether weeks start on Monday, and then calls one
 * make...DrawData method. That method fills draw_str_ary and ARGB_ary side by side and sets
 * json_filepath. draw then paints the area white and walks the layout's "drawdata" entries: Line
 * entries carry their own color, and Text entries fetch their string and color by tag index. Every
 * field is overwritten on each draw call, and isSunday and isSaturday read startFromMonday, so it
 * must be set before they run.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawCalendar {
    //Color
    final int black = 0xFF717071;
    final int red = 0xFFEA6113;
    final int blue = 0xFF0085CD;
    final int light_black = 0xFFBEBFBF;
    final int light_red = 0xFFF8C285;
    final int light_blue = 0xFF92BEE5;
    final int white = 0xFFFFFFFF;

    /**
     * Weekday labels in column order; draw sets them before either make method copies them.
     */
    String[] week_str_ary;
    /**
     * Parallel to ARGB_ary: a layout Text element's tag n selects both draw_str_ary[n] and its
     * color ARGB_ary[n].
     */
    String[] draw_str_ary;
    /**
     * Asset path chosen by the make methods from paperSize and schedule type.
     */
    String json_filepath = "";

    final int A4_SIZE = Constants.PaperName.EPS_MSID_A4.getCode();
    final int A5_SIZE = Constants.PaperName.EPS_MSID_A5.getCode();
    final int LT_SIZE = Constants.PaperName.EPS_MSID_LETTER.getCode();

    int[] ARGB_ary;

    /**
     * Copy of the draw argument, read by the make methods to choose a layout asset.
     */
    int paperSize = 0;

    /**
     * When true, column 0 is Monday and column 6 Sunday; otherwise column 0 is Sunday. This drives
     * isSunday, isSaturday and the monthly start offset.
     */
    boolean startFromMonday = false;

    /**
     * scheduleType 1 selects monthly and any other value weekly; month is 1-based, as
     * makeMonthlyScheduleDrawData subtracts one for Calendar.
     */
    public void draw(Context context, Boolean border, int paperSize, int scheduleType, String lang, Canvas canvas, int year, int month) {
        this.paperSize = paperSize;

        // The array holds, in order, height, width, top margin and left margin.
        int[] scheduleImageSizeAndMargin = getScheduleImageSizeAndMargin(border, paperSize);
        final int paper_height_boder = scheduleImageSizeAndMargin[0];
        final int paper_width_boder = scheduleImageSizeAndMargin[1];
        final int topMargin = scheduleImageSizeAndMargin[2];
        final int leftMargin = scheduleImageSizeAndMargin[3];

        String lang_str;
        startFromMonday = false;
        // Only "UF" gives French; "US" and every other code give English labels and month names.
        if (lang.equals("UF")) {
            lang_str = "French";
        } else if (lang.equals("US")) {
            lang_str = "English";
        } else {
            lang_str = "English";
            // Monthly or Weekly
            if (scheduleType == 1) {
                // Monthly
                startFromMonday = false;
            } else {
                // Weekly
                startFromMonday = true;
            }
        }

        // startFromMonday is reset on every call and is true only for a weekly schedule when lang
        // is neither "UF" nor "US".
        if (startFromMonday) {
            if (lang_str.equals("French")) {
                // for Weekly
                week_str_ary = new String[]{"lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche"};
            } else {
                week_str_ary = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
            }
        } else {
            if (lang_str.equals("French")) {
                // for Monthly
                week_str_ary = new String[]{"dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi"};
            } else {
                week_str_ary = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
            }
        }

        // Prepare the strings, colors and layout file for the chosen schedule.
        if (scheduleType == 1) {
            // These calls must come after the weekday choice above, because they copy week_str_ary
            // and use startFromMonday to place days and colors.
            makeMonthlyScheduleDrawData(lang_str, year, month);
        } else {
            makeWeeklyScheduleDrawData();
        }

        Paint paint = new Paint();
        paint.setColor(white);
        // The area is cleared to white first, so the layout's lines and text are drawn over a
        // blank background.
        canvas.drawRect(0, 0, paper_height_boder, paper_width_boder, paint);

        AssetManager as = context.getResources().getAssets();
        try {
            InputStream is = as.open(json_filepath);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            // The whole asset is joined into one string; readLine drops the line breaks, which
            // JSON parsing does not need.
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            is.close();
            br.close();
            // The layout is expected as {"drawdata":[...]}; entries whose type is neither "Line"
            // nor "Text" are skipped.
            JSONArray drawData_jsonAry = jsonObject.getJSONArray("drawdata");
            Paint lintPaint = new Paint();
            Paint textPaint = new Paint();
            for (int i = 0; i < drawData_jsonAry.length(); i++) {
                JSONObject elem = drawData_jsonAry.getJSONObject(i);
                String type = elem.getString("type");
                if (type.equals("Line")) {
                    // The color array is ordered alpha, red, green, blue, each passed straight to
                    // setARGB.
                    int a = elem.getJSONArray("color").getInt(0);
                    int r = elem.getJSONArray("color").getInt(1);
                    int g = elem.getJSONArray("color").getInt(2);
                    int b = elem.getJSONArray("color").getInt(3);
                    int width = elem.getInt("width");
                    float startx = elem.getJSONArray("start").getInt(0);
                    float starty = elem.getJSONArray("start").getInt(1);
                    float stopx = elem.getJSONArray("end").getInt(0);
                    float stopy = elem.getJSONArray("end").getInt(1);

                    lintPaint.setARGB(a, r, g, b);
                    lintPaint.setStrokeWidth(width);
                    
                    // Layout coordinates are shifted by the margins, topMargin off x and
                    // leftMargin off y; with border off both are 0, so coordinates pass through
                    // unchanged.
                    canvas.drawLine(startx - topMargin, starty - leftMargin, stopx - topMargin, stopy - leftMargin, lintPaint);

                } else if (type.equals("Text")) {
                    // width is stored as a string and parsed here; a non-numeric value throws
                    // NumberFormatException, which is not one of the exceptions caught below.
                    int width = Integer.parseInt(elem.getString("width"));
                    int baseline_x = elem.getJSONArray("baseline").getInt(0);
                    int baseline_y = elem.getJSONArray("baseline").getInt(1);
                    String style = elem.getJSONObject("font").getString("style");
                    String aline = elem.getJSONObject("font").getString("aline");
                    int font_size = elem.getJSONObject("font").getInt("size");
                    // tag is the index into draw_str_ary and ARGB_ary, so a layout must use only
                    // indices that the chosen make method fills.
                    int str_index = Integer.parseInt(elem.getString("tag"));

                    textPaint.getFontMetrics();
                    textPaint.setAntiAlias(true);
                    // This blue is only provisional; setColor below replaces it with the tag's
                    // color before drawing.
                    textPaint.setARGB(255, 0, 0, 255);
                    textPaint.setStrokeWidth(width);
                    textPaint.setStrokeCap(Paint.Cap.ROUND);
                    textPaint.setTextSize(font_size);


                    // Only "Left" gives left alignment; "Center" and any unknown value center the
                    // text on the baseline x.
                    if (aline.equals("Center")) {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                    } else if (aline.equals("Left")) {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                    }

                    int typeface_style = Typeface.NORMAL;

                    // Any style other than exactly "Bold" falls back to normal weight.
                    if (style.equals("Bold")) {
                        typeface_style = Typeface.BOLD;
                    } else {
                        typeface_style = Typeface.NORMAL;
                    }
                    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, typeface_style));


                    textPaint.setColor(ARGB_ary[str_index]);
                    canvas.drawText(draw_str_ary[str_index], baseline_x - topMargin, baseline_y - leftMargin, textPaint);
                }
            }
        } catch (IOException | JSONException e) {
            // On a read or parse error the remaining entries are skipped, leaving the white
            // background and any elements already drawn.
            e.printStackTrace();
        }

    }

    /**
     * Fills 52 entries: indices 0 to 2 are month number, month name and year, 3 to 9 the weekday
     * labels, and 10 to 51 a six-week grid of 42 day cells.
     */
    void makeMonthlyScheduleDrawData(String lang_str, int year, int month) {
        // Unrecognised paper sizes fall back to the A4 layout.
        if (paperSize == A4_SIZE) {
            json_filepath = "calendarJson/schedule_monthly_a4_border.json";
        } else if (paperSize == A5_SIZE) {
            json_filepath = "calendarJson/schedule_monthly_a5_border.json";
        } else if (paperSize == LT_SIZE) {
            json_filepath = "calendarJson/schedule_monthly_lt_border.json";
        } else {
            json_filepath = "calendarJson/schedule_monthly_a4_border.json";
        }


        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so month 1 becomes index 0; the day is pinned to the 1st to
        // read the month's starting weekday.
        c.set(year, month - 1, 1);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // The offset counts the leading cells taken by the previous month, using DAY_OF_WEEK
        // Sunday=1 to Saturday=7. A month starting on Wednesday (4) gives 3 Sunday-first or 2
        // Monday-first; a Sunday start Monday-first gives -1, wrapped to 6.
        int dayOfWeekOffset = dayOfWeek - 1;
        if (startFromMonday) {
            dayOfWeekOffset = dayOfWeek - 2;
            if (dayOfWeekOffset == -1) {
                dayOfWeekOffset = 6;
            }
        }

        // Days in the shown month, 28 to 31, marking where the trailing next-month cells begin.
        int renderTarget_day = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        String month_str;
        if (lang_str.equals("English")) {
            month_str = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
        } else {
            month_str = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRENCH);
        }

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(year, month - 1, 1);
        // Adding -1 month rolls the year too, so January 2024 looks back to December 2023 and its
        // 31 days.
        lastMonth.add(Calendar.MONTH, -1);

        int lastMonthMaxDay = lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);


        String[] title_str_ary = {Integer.toString(month), month_str, Integer.toString(year)};
        // Six weeks always suffice: the offset is at most 6 and a month at most 31 days, so at
        // most 37 of the 42 cells are used.
        String[] day_str_ary = new String[7 * 6];

        draw_str_ary = new String[title_str_ary.length + week_str_ary.length + day_str_ary.length];
        ARGB_ary = new int[title_str_ary.length + week_str_ary.length + day_str_ary.length];


        for (int i = 0; i < title_str_ary.length; i++) {
            ARGB_ary[i] = red;
        }
        // The title takes the first three color slots, so the weekday label colors start at index
        // 3.
        weekly_color_setting(title_str_ary.length);

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                // Cell value is its 1-based grid position minus the offset. With offset 3, cell 0
                // gives -2, so cells 0 to 2 belong to the previous month.
                String str = Integer.toString(j + 1 + (i * 7) - dayOfWeekOffset);

                if (Integer.parseInt(str) <= 0) {
                    // Only the first row can reach here because the offset is below 7. With offset
                    // 3 and a 30-day previous month, cells 0 to 2 show 28, 29 and 30.
                    str = Integer.toString((lastMonthMaxDay - dayOfWeekOffset) + j + 1);
                    // PreMonth Color = Light Color
                    if (isSunday(j)) {
                        // Day colors start after the title and weekday entries, at 3 + 7 + cell
                        // index.
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = light_red;
                    } else if (isSaturday(j)) {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = light_blue;
                    } else {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = light_black;
                    }

                } else if (Integer.parseInt(str) > 0 && Integer.parseInt(str) <= renderTarget_day) {
                    // THis Month Color
                    if (isSunday(j)) {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = red;
                    } else if (isSaturday(j)) {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = blue;
                    } else {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = black;
                    }

                } else {
                    // Trailing cells wrap into the next month; in a 31-day month the value 32
                    // becomes 1.
                    str = Integer.toString(Integer.parseInt(str) - renderTarget_day);
                    // nextMonth Color = Light Color.
                    if (isSunday(j)) {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = light_red;
                    } else if (isSaturday(j)) {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = light_blue;
                    } else {
                        ARGB_ary[title_str_ary.length + week_str_ary.length + (j + (i * 7))] = light_black;
                    }
                }
                day_str_ary[(j + (i * 7))] = str;
            }
        }

        // Copy order must match the color index layout: title, then weekday labels, then the 42
        // day cells.
        System.arraycopy(title_str_ary, 0, draw_str_ary, 0, title_str_ary.length);
        System.arraycopy(week_str_ary, 0, draw_str_ary, title_str_ary.length, week_str_ary.length);
        System.arraycopy(day_str_ary, 0, draw_str_ary, title_str_ary.length + week_str_ary.length, day_str_ary.length);
    }

    /**
     * Fills 13 entries: indices 0 to 6 are weekday labels in column order and 7 to 12 the hour
     * labels, all black.
     */
    void makeWeeklyScheduleDrawData() {

        // Unrecognised paper sizes fall back to the A4 weekly layout.
        if (paperSize == A4_SIZE) {
            json_filepath = "calendarJson/schedule_weekly_a4_border.json";
        } else if (paperSize == A5_SIZE) {
            json_filepath = "calendarJson/schedule_weekly_a5_border.json";
        } else if (paperSize == LT_SIZE) {
            json_filepath = "calendarJson/schedule_weekly_lt_border.json";
        } else {
            json_filepath = "calendarJson/schedule_weekly_a4_border.json";
        }

        String[] clock_str_ary = {"6", "9", "12", "3", "6", "9"};


        draw_str_ary = new String[week_str_ary.length + clock_str_ary.length];
        ARGB_ary = new int[week_str_ary.length + clock_str_ary.length];

        // Weekday labels start at index 0 here, as a weekly page has no title entries.
        weekly_color_setting(0);
        for (int i = 0; i < clock_str_ary.length; i++) {
            ARGB_ary[week_str_ary.length + i] = black;
        }

        System.arraycopy(week_str_ary, 0, draw_str_ary, 0, week_str_ary.length);
        System.arraycopy(clock_str_ary, 0, draw_str_ary, week_str_ary.length, clock_str_ary.length);
    }

    /**
     * Takes a 0 to 6 column index; Sunday is column 6 when weeks start on Monday, column 0
     * otherwise.
     */
    boolean isSunday(int dayOfWeek) {
        boolean result = false;
        if (startFromMonday) {
            if (dayOfWeek == 6) {
                result = true;
            }
        } else {
            if (dayOfWeek == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Saturday is column 5 when weeks start on Monday, column 6 otherwise.
     */
    boolean isSaturday(int dayOfWeek) {
        boolean result = false;
        if (startFromMonday) {
            if (dayOfWeek == 5) {
                result = true;
            }
        } else {
            if (dayOfWeek == 6) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Colors the seven weekday slots from elem_start on: Sunday red, Saturday blue, others black.
     * ARGB_ary must already hold at least elem_start + 7 entries.
     */
    void weekly_color_setting(int elem_start) {
        for (int i = 0; i < week_str_ary.length; i++) {
            if (isSunday(i)) {
                ARGB_ary[i + elem_start] = red;
            } else if (isSaturday(i)) {
                ARGB_ary[i + elem_start] = blue;
            } else {
                ARGB_ary[i + elem_start] = black;
            }
        }
    }

    /**
     * Returns {height, width, top margin, left margin}. Without a border it uses the full paper
     * size and zero margins; with a border A5 is handled in code and other sizes read border
     * values from the paper info.
     */
    int[] getScheduleImageSizeAndMargin(Boolean border, int mediaId) {
        int paper_height_boder;
        int paper_width_boder;
        int topMargin;
        int leftMargin;
        MediaInfo.PaperSize_constants paperSizeConstants = new MediaInfo.PaperSize_constants();
        Info_paper paper = paperSizeConstants.getStringId(mediaId);
        if (border) {
            if (mediaId != Constants.PaperName.EPS_MSID_A5.getCode()) {
                topMargin = paper.getBorderTopMargin();
                leftMargin = paper.getBorderLeftMargin();
                paper_height_boder = paper.getPaper_height_boder();
                paper_width_boder = paper.getPaper_width_boder();
            } else {
                // For A5 with a border, 282 is taken off each dimension and a 141 margin is used
                // on each side, which is half of the 282 removed.
                int portraitHeight = paper.getPaper_height();
                int portraitWidth = paper.getPaper_width();
                paper_height_boder = portraitHeight - 282;
                paper_width_boder = portraitWidth - 282;
                topMargin = 141;
                leftMargin = topMargin;
            }
        } else {
            paper_height_boder = paper.getPaper_height();
            paper_width_boder = paper.getPaper_width();
            topMargin = 0;
            leftMargin = topMargin;
        }
        return new int[]{paper_height_boder, paper_width_boder, topMargin, leftMargin};
    }
}
