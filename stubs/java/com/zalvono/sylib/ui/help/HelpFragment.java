package com.zalvono.sylib.ui.help;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for the maker's help library's help page (the library and its pages are in no file
 * here): a web view of the help page of the given key and app on the vendor's help site.
 */
public class HelpFragment extends Fragment {
    private static final String ARG_KEY = "key";
    private static final String ARG_APP = "app";
    public static final String HELP_URL = "https://help.example/";

    public static HelpFragment newInstance(String key, String app) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_APP, app);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.loadUrl(HELP_URL + getArguments().getString(ARG_APP) + "/" + getArguments().getString(ARG_KEY));
        return webView;
    }
}
