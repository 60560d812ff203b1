/*
 * Reads a text frame's pixel rectangle and vertical flag from JSON, or copies them from another
 * frame. A key is read only when JSONObject.isNull reports it present and non-null; otherwise the
 * field keeps 0 or false.
 */
package com.epson.mobilephone.creative.common.textinput;

import org.json.JSONException;
import org.json.JSONObject;

public class TextFrame {
    public int textframe_left_px;
    public int textframe_top_px;
    public int textframe_width_px;
    public int textframe_height_px;
    public boolean textframe_vertical;

    TextFrame(JSONObject textFrame) throws JSONException {
        if(!textFrame.isNull("textframe_left_px")) {
            // getInt throws JSONException when the value cannot be read as an int, and that
            // exception ends construction.
            textframe_left_px = textFrame.getInt("textframe_left_px");
        }
        if(!textFrame.isNull("textframe_top_px")) {
            textframe_top_px = textFrame.getInt("textframe_top_px");
        }
        if(!textFrame.isNull("textframe_width_px")) {
            textframe_width_px = textFrame.getInt("textframe_width_px");
        }
        if(!textFrame.isNull("textframe_height_px")) {
            textframe_height_px = textFrame.getInt("textframe_height_px");
        }
        textFrame.isNull("textframe_default_font_size_px");
        textFrame.isNull("textframe_lines");
        textFrame.isNull("textframe_alignment");
        textFrame.isNull("textframe_valignment");

        // getBoolean accepts a JSON boolean or the strings "true"/"false" and throws JSONException
        // for anything else.
        if(!textFrame.isNull("textframe_vertical")) {
            textframe_vertical = textFrame.getBoolean("textframe_vertical");
        }
    }

    /**
     * Copies the four pixel fields and the vertical flag from the given frame.
     */
    TextFrame(TextFrame textFrame){
        textframe_left_px = textFrame.textframe_left_px;
        textframe_top_px = textFrame.textframe_top_px;
        textframe_width_px = textFrame.textframe_width_px;
        textframe_height_px = textFrame.textframe_height_px;

        textframe_vertical = textFrame.textframe_vertical;
    }
}
