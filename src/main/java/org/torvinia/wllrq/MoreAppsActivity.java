/*
 * Shows a full-screen web page whose address comes from a string resource, with a progress dialog
 * covering each page load. The web client shows the dialog when a load starts and dismisses it
 * when the load finishes or fails. It passes market links to another app instead of loading them.
 * The dialog is also dismissed when the activity is destroyed.
 */
package org.torvinia.wllrq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MoreAppsActivity extends Activity
{
  /**
   * Dialog for the page load in progress, or null before the first load; shared by the client
   * callbacks and onDestroy.
   */
  ProgressDialog  mDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, otherwise the platform rejects the feature request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_moreapps);

    WebView mWebView = (WebView) findViewById(R.id.webView);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    mWebView.loadUrl(getResources().getString(R.string.url_moreapps));
    mWebView.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        // A redirect or a followed link starts a page again: one dialog at a time.
        if (mDialog != null) mDialog.dismiss();
        mDialog = ProgressDialog.show(MoreAppsActivity.this, "", "Please wait...");
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);
        // Clearing the cache after each load means that, with LOAD_DEFAULT, the next visit fetches
        // the page from the network again.
        view.clearCache(true);
        try
        {
          // Any exception from dismissing is ignored, so ending a load cannot crash the activity.
          mDialog.dismiss();
        }
        catch (Exception e)
        {
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try
        {
          mDialog.dismiss();
        }
        catch (Exception e)
        {
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // Store links are handed to the market app instead of the web view.
        if ((url != null) && (url.startsWith("market://")))
        {
          try
          {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          }
          catch (ActivityNotFoundException e)
          {
            // no app store on this device
          }
          // Returning true keeps the web view from loading a market address itself, whether or not
          // an app handled it; false lets every other link load in place.
          return true;
        }
        return false;
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    // Dismissing here keeps the dialog from outliving its window if the activity goes away during
    // a load.
    if (mDialog != null) mDialog.dismiss();
    super.onDestroy();
  }
}
