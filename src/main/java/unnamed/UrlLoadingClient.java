/*
 * Sends every navigation that a WebView requests back into the host page's own web view.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlLoadingClient extends WebViewClient {
  public final WebPageHost host;

  public UrlLoadingClient(WebPageHost host) {
    this.host = host;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // Only the URL is forwarded, not the request's headers or method; returning true stops the
    // WebView from loading the request itself, so this loadUrl call is the only load.
    this.host.page.webView.loadUrl(request.getUrl().toString());
    return true;
  }
}
