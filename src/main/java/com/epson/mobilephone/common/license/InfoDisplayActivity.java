/*
 * Reads a title and a document string from the start intent, then shows the document either in a
 * web view, when it is an http or https address, or as plain text in a scroll view. A
 * TitleAndDocument extra takes precedence over the LicenseInfo and type pair. Otherwise the
 * document comes from the LicenseInfo for the document type, and the title comes from the type
 * alone. Both objects travel as Serializable extras, so their implementations must serialize.
 */
package com.epson.mobilephone.common.license;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;

import java.io.Serializable;

/**
 * Shows one document: the licence agreement, the privacy statement or a licence text. A document
 * that is an address is shown in a web view, any other in a scrolling text.
 * <p>
 * Started either with a {@link LicenseInfo} ("license_info") and a document type
 * ("document_type"), or with a {@link TitleAndDocument} ("title_and_document").
 */
public class InfoDisplayActivity extends AppCompatActivity {

    public static final String KEY_LICENSE_INFO = "license_info";
    public static final String KEY_DOCUMENT_TYPE = "document_type";
    public static final String KEY_TITLE_AND_DOCUMENT = "title_and_document";

    /**
     * A document with its own title.
     */
    public interface TitleAndDocument {
        String getTitle(Context context);

        String getDocumentString(Context context);
    }

    /**
     * The cast lets putExtra take the object as Serializable; a TitleAndDocument that is not also
     * Serializable throws ClassCastException here.
     */
    public static Intent getStartIntent(Context context, TitleAndDocument titleAndDocument) {
        Intent intent = new Intent(context, InfoDisplayActivity.class);
        intent.putExtra(KEY_TITLE_AND_DOCUMENT, (Serializable) titleAndDocument);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_info_display);
        setSupportActionBar((Toolbar) findViewById(R.id.navigation_bar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String title = null;
        String document = null;
        Serializable titleAndDocument = intent.getSerializableExtra(KEY_TITLE_AND_DOCUMENT);
        if (titleAndDocument instanceof TitleAndDocument) {
            title = ((TitleAndDocument) titleAndDocument).getTitle(this);
            document = ((TitleAndDocument) titleAndDocument).getDocumentString(this);
        } else {
            Serializable info = intent.getSerializableExtra(KEY_LICENSE_INFO);
            // A missing type reads as 0, which titleOf maps to the OSS title; with no LicenseInfo
            // the document stays null and an empty text is shown.
            int type = intent.getIntExtra(KEY_DOCUMENT_TYPE, 0);
            if (info instanceof LicenseInfo) {
                document = ((LicenseInfo) info).getDocumentString(this, type);
            }
            title = getString(titleOf(type));
        }
        setTitle(title);
        showDocument(document);
    }

    /**
     * Any type other than EULA (1) or privacy statement (2), including 0 and DOCUMENT_OSS_LICENSE
     * (3), gets the OSS licence title.
     */
    private static int titleOf(int documentType) {
        switch (documentType) {
            case LicenseInfo.DOCUMENT_EULA:
                return R.string.license_eula_title;
            case LicenseInfo.DOCUMENT_PRIVACY_STATEMENT:
                return R.string.license_privacy_statement_title;
            default:
                return R.string.license_oss_title;
        }
    }

    private void showDocument(String document) {
        WebView webView = findViewById(R.id.license_document_web);
        TextView textView = findViewById(R.id.license_document_text);
        // Only the lowercase prefixes count as addresses; the scroll view that holds the text is
        // hidden so that only the web view shows.
        if (document != null && (document.startsWith("http://") || document.startsWith("https://"))) {
            findViewById(R.id.license_document_scroll).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // A plain WebViewClient makes links followed by the page load inside this web view
            // instead of leaving the app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(document);
        } else {
            webView.setVisibility(View.GONE);
            textView.setText(document == null ? "" : document);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
