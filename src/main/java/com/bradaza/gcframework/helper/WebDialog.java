/*
 * A full-screen dialog holding one WebView that the constructor loads with the given URL. setUrl
 * loads another page into the same view.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog that shows a web page.
 */
public class WebDialog extends Dialog {

    private final WebView webView;

    public WebDialog(Activity activity, String url) {
        // A theme with no action bar, so the page fills the whole dialog.
        super(activity, android.R.style.Theme_Material_Light_NoActionBar);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setUrl(url);
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }
}
