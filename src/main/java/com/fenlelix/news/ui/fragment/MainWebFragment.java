/*
 * Hosts one WebView. The url given to newInstance travels in the arguments bundle and is loaded in
 * onCreateView. Each finished page is reported as a Uri to the host, if the host implements
 * OnFragmentInteractionListener. A full-screen video is moved into MainDrawerActivity's
 * fullscreenVideoLayout and back out again. getUrl, isRoot, goBack and setNavVisible all use views
 * that onCreateView sets, so they must not be called before it has run.
 */
package com.fenlelix.news.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.fenlelix.news.R;
import com.fenlelix.news.ui.activity.MainDrawerActivity;

/**
 * Shows one url in a WebView and tells its host about every page that finishes loading. Cookies
 * come from the app's CookieManager, where MainDrawerActivity sets the build's.
 */
public class MainWebFragment extends Fragment {
    private static final String ARG_URL = "url";
    private WebView webView;
    private View navBar;
    private OnFragmentInteractionListener mListener;

    /**
     * The url travels in the arguments, not a constructor parameter, so it survives when the
     * system recreates the fragment.
     */
    public static MainWebFragment newInstance(String url) {
        MainWebFragment fragment = new MainWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no reports; mListener stays null, and
        // onPageFinished checks for that.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_web, container, false);
        navBar = view.findViewById(R.id.web_nav);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for every finished load, including back, forward and pages outside
                // the site. The host decides what each url means.
                if (mListener != null) {
                    mListener.onFragmentInteraction(Uri.parse(url));
                }
            }
        });
        // A page's full-screen video plays in MainDrawerActivity's main_full_video layout.
        webView.setWebChromeClient(new WebChromeClient() {
            // Set while a video is showing, so onHideCustomView knows there is something to remove
            // and can tell the WebView it was hidden.
            private CustomViewCallback videoCallback;

            @Override
            public void onShowCustomView(View video, CustomViewCallback callback) {
                // Outside MainDrawerActivity there is no layout to use, so the video is refused at
                // once by reporting it hidden.
                if (!(getActivity() instanceof MainDrawerActivity)) {
                    callback.onCustomViewHidden();
                    return;
                }
                FrameLayout fullscreen = ((MainDrawerActivity) getActivity()).fullscreenVideoLayout;
                fullscreen.addView(video);
                fullscreen.setVisibility(View.VISIBLE);
                videoCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // A null callback means no video is showing, so a hide without a matching show
                // does nothing. The cast below relies on the show having taken place in
                // MainDrawerActivity.
                if (videoCallback != null) {
                    FrameLayout fullscreen = ((MainDrawerActivity) getActivity()).fullscreenVideoLayout;
                    fullscreen.removeAllViews();
                    fullscreen.setVisibility(View.GONE);
                    // The WebView is told only after the view is removed. The callback is then
                    // cleared, so a second hide is ignored.
                    videoCallback.onCustomViewHidden();
                    videoCallback = null;
                }
            }
        });
        view.findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        view.findViewById(R.id.web_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no effect when there is no later page in the history.
                webView.goForward();
            }
        });
        // Requires a fragment made by newInstance; otherwise getArguments() is null.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * True when the WebView has no page to go back to.
     */
    public boolean isRoot() {
        return !webView.canGoBack();
    }

    public void goBack() {
        // Has no effect when there is no earlier page; isRoot tells the caller whether one exists.
        webView.goBack();
    }

    /**
     * Shows or hides the fragment's own back/forward bar, used for pages outside the site.
     */
    public void setNavVisible(boolean visible) {
        navBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
