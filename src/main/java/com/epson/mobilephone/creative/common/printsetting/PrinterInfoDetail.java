package com.epson.mobilephone.creative.common.printsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;

/**
 * The choices of one print setting (paper size, paper type, layout, quality, ...) as a list with
 * the current value checked. The caller passes the row "ID" (the setting screen's row id), the
 * current value "curValue" and the values the printer allows under the row's key
 * ("PAPER_SIZE_INFO", "PAPER_TYPE_INFO", ...). Picking one returns "ID", the value as "curValue"
 * and its position as "INDEX".
 */
public class PrinterInfoDetail extends ActivityIACommon {

    /** The setting screen row this list is for. */
    protected int id;
    /** The values offered, in the printer's order. */
    protected int[] info;
    protected int curValue;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_info_detail);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        id = extras.getInt("ID");
        curValue = extras.getInt("curValue");
        info = extras.getIntArray(infoKey(id));
        if (info == null) {
            info = new int[0];
        }

        setActionBar(titleOf(id), true);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), findViewById(R.id.printer_info_detail_root));

        MediaInfo.AbstractInfo table = tableOf(id);
        String[] labels = new String[info.length];
        int checked = -1;
        for (int i = 0; i < info.length; i++) {
            labels[i] = table != null ? getString(table.getStringId(info[i])) : String.valueOf(info[i]);
            if (info[i] == curValue && checked < 0) {
                checked = i;
            }
        }
        if (table != null) {
            table.destructor();
        }

        listView = findViewById(R.id.printer_info_detail_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(getItemClickListener());
    }

    /** Picking a row takes it at once; subclasses may ask first. */
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                setParams(position);
            }
        };
    }

    /** Returns the value at this position to the caller and closes. */
    protected void setParams(int position) {
        Intent data = new Intent();
        Bundle result = new Bundle();
        result.putInt("ID", id);
        result.putInt("curValue", info[position]);
        result.putInt("INDEX", position);
        data.putExtras(result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** The extra that carries the offered values of a row. */
    protected static String infoKey(int rowId) {
        if (rowId == R.id.paper_size_layout) {
            return "PAPER_SIZE_INFO";
        } else if (rowId == R.id.paper_type_layout) {
            return "PAPER_TYPE_INFO";
        } else if (rowId == R.id.layout_layout) {
            return "LAYOUT_INFO";
        } else if (rowId == R.id.quality_layout) {
            return "PRINT_QUALITY_INFO";
        } else if (rowId == R.id.paper_source_layout) {
            return "PAPER_SOURCE_INFO";
        } else if (rowId == R.id.photoe_ehance_layout) {
            return "APF_INFO";
        } else if (rowId == R.id.color_layout) {
            return "COLOR_INFO";
        } else if (rowId == R.id.duplex_layout) {
            return "DUPLEX_INFO";
        } else if (rowId == R.id.feed_direction_layout) {
            return "FEED_DIRECTION_INFO";
        } else if (rowId == R.id.printdate_layout) {
            return "PRINTDATE_INFO";
        } else if (rowId == R.id.density_layout) {
            return "DENSITY_INFO";
        }
        return "";
    }

    /** The table that names the values of a row. */
    protected MediaInfo.AbstractInfo tableOf(int rowId) {
        if (rowId == R.id.paper_size_layout) {
            return new MediaInfo.PaperSize();
        } else if (rowId == R.id.paper_type_layout) {
            return new MediaInfo.PaperType();
        } else if (rowId == R.id.layout_layout) {
            return new MediaInfo.Layout();
        } else if (rowId == R.id.quality_layout) {
            return new MediaInfo.Quality();
        } else if (rowId == R.id.paper_source_layout) {
            return new MediaInfo.PaperSource();
        } else if (rowId == R.id.photoe_ehance_layout) {
            return new MediaInfo.PhotoeEhance();
        } else if (rowId == R.id.color_layout) {
            return new MediaInfo.Color();
        } else if (rowId == R.id.duplex_layout) {
            return new MediaInfo.Duplex();
        } else if (rowId == R.id.feed_direction_layout) {
            return new MediaInfo.FeedDirection();
        } else if (rowId == R.id.printdate_layout) {
            return new MediaInfo.PrintDate();
        } else if (rowId == R.id.density_layout) {
            return new MediaInfoWithDensity.DensityState();
        }
        return null;
    }

    protected int titleOf(int rowId) {
        if (rowId == R.id.paper_size_layout) {
            return R.string.str_detail_paper_size;
        } else if (rowId == R.id.paper_type_layout) {
            return R.string.str_detail_paper_type;
        } else if (rowId == R.id.layout_layout) {
            return R.string.str_detail_layout;
        } else if (rowId == R.id.quality_layout) {
            return R.string.str_detail_quality;
        } else if (rowId == R.id.paper_source_layout) {
            return R.string.str_detail_paper_source;
        } else if (rowId == R.id.photoe_ehance_layout) {
            return R.string.str_detail_photo_enhance;
        } else if (rowId == R.id.color_layout) {
            return R.string.str_detail_color;
        } else if (rowId == R.id.duplex_layout) {
            return R.string.str_detail_duplex;
        } else if (rowId == R.id.feed_direction_layout) {
            return R.string.str_detail_feed_direction;
        } else if (rowId == R.id.printdate_layout) {
            return R.string.str_detail_print_date;
        } else if (rowId == R.id.density_layout) {
            return R.string.str_detail_density;
        }
        return R.string.str_btn_printer_settings;
    }
}
