package com.epson.mobilephone.common.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.epson.guidelib.R;

/**
 * One page of the guide: an HTML page in a square web view sized for the screen, with a close
 * mark that tells the activity (a {@link MyClickListener}) to close the guide.
 */
public class GuideWebviewFragment extends Fragment {

    private static final String KEY_URL = "URL";

    /**
     * Told when the user closes the guide from a page.
     */
    public interface MyClickListener {
        void onClickClose();
    }

    /**
     * The address is kept in the fragment arguments, so a fragment the platform recreates still
     * knows which page to load.
     */
    public static GuideWebviewFragment newInstance(String url) {
        GuideWebviewFragment fragment = new GuideWebviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_webview, container, false);

        // Width and height get the same pixel value, so the frame is square whatever the layout
        // file sets.
        int size = (int) Utils.dptopx(Utils.getWebViewDP(requireActivity(), requireContext()), requireContext());
        View frame = view.findViewById(R.id.guideWebViewFrame);
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        lp.width = size;
        lp.height = size;
        frame.setLayoutParams(lp);

        WebView webView = view.findViewById(R.id.guideWebview);
        // A plain WebViewClient keeps links that are tapped inside this web view instead of
        // passing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // If there are no arguments or no address, the page stays blank rather than failing.
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url != null) {
            webView.loadUrl(url);
        }

        view.findViewById(R.id.closeImage).setOnClickListener(v -> {
            // If the activity does not implement MyClickListener, the close mark does nothing.
            if (getActivity() instanceof MyClickListener) {
                ((MyClickListener) getActivity()).onClickClose();
            }
        });
        return view;
    }
}
