/*
 * Lists the news items passed in the starting intent: each item becomes an inflated row with its
 * title, date and message, and a row whose url is not empty opens that url with ACTION_VIEW when
 * tapped. The view mode extra only decides whether the Close button is shown. infoOf reads the
 * items and falls back to an empty list, so a missing or unexpected extra shows an empty list.
 */
package com.epson.mobilephone.creative.common.backend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows the back end's news: each item's title, date and message; an item with an address opens
 * it in the browser when tapped. Started with the items ("backend.info.bundle.key") and a view
 * mode ("backend.info.view.mode.bundle.key"); in the boot mode (news shown at start) a Close
 * button ends the screen.
 */
public class BackendInfoActivity extends ActivityIACommon {

    public static final String KEY_INFO = "backend.info.bundle.key";
    public static final String KEY_VIEW_MODE = "backend.info.view.mode.bundle.key";
    public static final String VIEW_MODE_BOOT = "backend.view.mode.boot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backend_info);

        // Only the exact boot mode string counts; a missing mode extra gives null and so the
        // non-boot layout.
        boolean boot = VIEW_MODE_BOOT.equals(getIntent().getStringExtra(KEY_VIEW_MODE));
        setActionBar(R.string.backend_info_title, !boot);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), findViewById(R.id.backend_info_root));

        View close = findViewById(R.id.backend_info_close);
        close.setVisibility(boot ? View.VISIBLE : View.GONE);
        // The listener is set in both modes, but a GONE button cannot be tapped, so it only acts
        // in boot mode.
        close.setOnClickListener(v -> finish());

        LinearLayout list = findViewById(R.id.backend_info_list);
        LayoutInflater inflater = getLayoutInflater();
        for (BackendServerData.BackendInfoData data : infoOf(getIntent())) {
            // With attachToRoot false the row gets layout params from list but is attached only by
            // addView below, after its texts are set.
            View item = inflater.inflate(R.layout.backend_info_item, list, false);
            ((TextView) item.findViewById(R.id.backend_info_item_title)).setText(data.title);
            ((TextView) item.findViewById(R.id.backend_info_item_date)).setText(data.date);
            ((TextView) item.findViewById(R.id.backend_info_item_message)).setText(data.message);
            // Rows without a url get no click listener and do nothing when tapped.
            if (data.url != null && !data.url.isEmpty()) {
                item.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url))));
            }
            list.addView(item);
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<BackendServerData.BackendInfoData> infoOf(Intent intent) {
        Serializable extra = intent.getSerializableExtra(KEY_INFO);
        // Callers must put an ArrayList of BackendInfoData here; instanceof checks only the list
        // type and the element cast is unchecked. A null or non-list extra gives an empty list, so
        // no rows are shown.
        if (extra instanceof ArrayList) {
            return (ArrayList<BackendServerData.BackendInfoData>) extra;
        }
        return new ArrayList<>();
    }
}
