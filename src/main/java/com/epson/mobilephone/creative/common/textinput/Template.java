/*
 * Describes a print layout: paper size, layout name and category, pixel sizes of the whole page
 * and of the photo frame, whether to rotate on print, and a list of text frames. set fills the
 * fields from a JSON object. The package-private constructor copies another template, and mm2cm
 * formats a size value as a decimal string.
 */
package com.epson.mobilephone.creative.common.textinput;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template {

    public String size_name;
    public int size_width_01mm;
    public int size_height_01mm;
    public int size_pieces_set;
    public int size_type;
    public String layout_name;
    /**
     * -1 marks category and orientation as not given, because set overwrites them only when the
     * JSON has the key.
     */
    public int layout_category = -1;
    public int layout_orientation = -1;
    public int total_width_px;
    public int total_height_px;
    public boolean rotate_on_print;
    public int photoframe_top_px;
    public int photoframe_left_px;
    public int photoframe_width_px;
    public int photoframe_height_px;
    public boolean photo_width_extended;
    public List<TextFrame> textFrames;

    public Template() {
    }

    public String getSizeName() {
        return size_name;
    }

    public String getLayoutName() { return layout_name; }

    /**
     * Copies every field. The frame list is a new ArrayList holding the same TextFrame objects, so
     * editing a frame affects both templates, while adding or removing frames does not.
     */
    Template(Template t) {
        layout_category = t.layout_category;
        layout_name = t.layout_name;
        layout_orientation = t.layout_orientation;
        size_height_01mm = t.size_height_01mm;
        size_width_01mm = t.size_width_01mm;
        size_name = t.size_name;
        size_pieces_set = t.size_pieces_set;
        size_type = t.size_type;
        total_height_px = t.total_height_px;
        total_width_px = t.total_width_px;
        rotate_on_print = t.rotate_on_print;
        photoframe_height_px = t.photoframe_height_px;
        photoframe_left_px = t.photoframe_left_px;
        photoframe_top_px = t.photoframe_top_px;
        photoframe_width_px = t.photoframe_width_px;
        photo_width_extended = t.photo_width_extended;
        if (t.textFrames != null) {
            textFrames = new ArrayList<TextFrame>(t.textFrames);
        }
    }

    /**
     * A key that is missing or JSON null leaves its field unchanged, so a second call merges into
     * the values already set. Text frames are read first and replace any earlier list. If a frame
     * fails to parse, the JSONException leaves textFrames partly filled and every later field
     * unchanged.
     */
    public void set(JSONObject o) throws JSONException {
        if (!o.isNull("textframes")) {
            textFrames = new ArrayList<TextFrame>();
            JSONArray frames = o.getJSONArray("textframes");

            int frameNumber = frames.length();
            for (int i = 0; i < frameNumber; i++) {
                TextFrame textFrame = new TextFrame(frames.getJSONObject(i));
                textFrames.add(textFrame);
            }
        }

        if (!o.isNull("size_name")) {
            size_name = o.getString("size_name");
        }

        if (!o.isNull("size_width_01mm")) {
            size_width_01mm = o.getInt("size_width_01mm");
        }

        if (!o.isNull("size_height_01mm")) {
            size_height_01mm = o.getInt("size_height_01mm");
        }

        if (!o.isNull("size_pieces_set")) {
            size_pieces_set = o.getInt("size_pieces_set");
        }

        if (!o.isNull("size_type")) {
            size_type = o.getInt("size_type");
        }

        if (!o.isNull("layout_name")) {
            layout_name = o.getString("layout_name");
        }

        if (!o.isNull("layout_category")) {
            layout_category = o.getInt("layout_category");
        }

        if (!o.isNull("layout_orientation")) {
            layout_orientation = o.getInt("layout_orientation");
        }

        if (!o.isNull("total_width_px")) {
            total_width_px = o.getInt("total_width_px");
        }

        if (!o.isNull("total_height_px")) {
            total_height_px = o.getInt("total_height_px");
        }

        if (!o.isNull("rotate_on_print")) {
            rotate_on_print = o.getBoolean("rotate_on_print");
        }

        if (!o.isNull("photoframe_top_px")) {
            photoframe_top_px = o.getInt("photoframe_top_px");
        }

        if (!o.isNull("photoframe_left_px")) {
            photoframe_left_px = o.getInt("photoframe_left_px");
        }

        if (!o.isNull("photoframe_width_px")) {
            photoframe_width_px = o.getInt("photoframe_width_px");
        }

        if (!o.isNull("photoframe_height_px")) {
            photoframe_height_px = o.getInt("photoframe_height_px");
        }

        if (!o.isNull("photo_width_extended")) {
            photo_width_extended = o.getBoolean("photo_width_extended");
        }
    }

    /**
     * ミリからセンチへ変換する
     * @param mm ミリ
     * @return センチ
     */
    public static String mm2cm(int mm) {
        // Integer division gives the whole part and the remainder gives one decimal digit: 125
        // becomes "12.5" and 120 becomes "12", with no trailing ".0".
        String ret = "";
        ret += (mm / 10);

        int temp = (mm % 10);
        if (temp != 0) {
            ret += "." + temp;
        }

        return ret;
    }
}
