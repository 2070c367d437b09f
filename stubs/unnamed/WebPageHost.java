// Stand-in for the webview plugin's page host (a library we do not have).
package unnamed;

import android.webkit.WebView;

/** What hosts a web page: the page and its WebView. */
public final class WebPageHost {
   public final Page page;

   public WebPageHost(WebView webView) {
      this.page = new Page(webView);
   }

   public static final class Page {
      public final WebView webView;

      Page(WebView webView) {
         this.webView = webView;
      }
   }
}
