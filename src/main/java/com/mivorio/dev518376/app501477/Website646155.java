/*
 * Activity that shows one WebView and opens it on a bundled asset page named by the intent, a
 * saved WebView state, or a start URL from resources. WebClient routes each navigation through
 * routeUrl, which returns true to keep the view from loading it and sends phone, mail, map, store,
 * vnd.youtube, SMS and exported links to other apps. Page callbacks share currentUrl, pageLoading
 * and refreshItem with the activity, so the menu shows a spinner while loading and refresh or
 * Retry reload the last real page. ChromeClient turns WebView geolocation prompts into runtime
 * permission requests answered in onRequestPermissionsResult.
 */
package com.mivorio.dev518376.app501477;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website646155 extends MivorioActivity {

    /**
     * Asked for together under request code 1, the code onRequestPermissionsResult checks.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static ParentActivityHelper parentHelper = new ParentActivityHelper();
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not loaded yet; onCreate then reads it from AppConfig.
     */
    int themeId = -1;
    /**
     * True between onResume and onPause; the connection error dialog only appears while it is
     * true.
     */
    private boolean resumed;
    /**
     * Last URL passed to onPageStarted other than about:blank; null until the first page starts.
     */
    private String currentUrl;
    private int pendingIndex = -1;
    /**
     * When true, routeUrl sends every URI not matched by an earlier check, except data URIs, to an
     * external app.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can show the
     * spinner at once.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    /**
     * Read once in onCreate, where it drives all the zoom settings.
     */
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation request, set together with geoOrigin when a permission must be asked;
     * onRequestPermissionsResult answers it and nulls both.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name via reflection; does nothing once webView
     * is null after a render process loss, and swallows lookup, access and invocation failures so
     * the lifecycle methods never throw from here.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException ex) {
                // eat it
            } catch (IllegalAccessException ex) {
                // eat it
            } catch (InvocationTargetException ex) {
                // eat it
            }
        }
    }

    /**
     * Swaps the refresh icon for the progress layout; onPageFinished restores it by clearing the
     * action view.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website646155_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent classes come from a string resource array rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Website646155_activity_title);

        // Must run before CookieSyncManager.getInstance is used in onPause, onResume and
        // onPageFinished, which throws if no instance was created.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        // Location access is switched on here only when geolocationEnabled is set; ChromeClient
        // also denies prompts when it is not.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebClient());

        // JavaScript, automatic popup windows, and DOM and database storage are on for every page
        // loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own databases folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance(); // Ensure the cookie manager is created.
        CookieManager.setAcceptFileSchemeCookies(true);
        // API 21 and later: allow mixed HTTP content in compatibility mode and third-party cookies
        // for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // API 8 and later: plugins enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives pinch zoom, overview mode and wide viewport together; the on-screen
        // zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Lets an app registered for the URL and MIME type take the download.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // No app handles this type, so open the URL itself
                    FeatureFlags.openUrl(webView.getContext(), url);
                }
            }
        });

        // Start page priority: a NAVIGATION_PAGE extra, then saved state, then the resource start
        // URL. A missing extra yields null and falls through.
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev518376.app501477.NAVIGATION_PAGE");
        }
        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Website646155" + url;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // Only reached with no extra, so an explicit page request wins over restored history.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website646155_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so the page callbacks can show or clear the spinner later.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; with no history, or after webView was dropped, the
        // activity handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Only the refresh item is handled here; other items go to the superclass.
        if (itemId != R.id.refresh)
            return super.onOptionsItemSelected(item);

        // webView is null after a render process loss; refresh is then consumed without effect.
        if (webView != null) {
            // currentUrl is the last page that started loading and was not about:blank. After a
            // failure, refresh therefore reloads the failed page rather than the blank
            // placeholder.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing while the activity is not in the foreground.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the only code this activity requests, from ChromeClient.
        switch (requestCode) {
            case 1: {
                if (geoCallback != null && geoOrigin != null) {
                    // Allow needs a non-empty result with every entry granted: [GRANTED, DENIED]
                    // gives false, and an empty array, as for an interrupted request, gives false
                    // too.
                    boolean allow = grantResults.length > 0;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allow = false;
                            break;
                        }
                    }
                    // retain false, so the WebView does not remember this decision for the origin.
                    geoCallback.invoke(geoOrigin, allow, false);
                    geoCallback = null;
                    geoOrigin = null;
                    return;
                }
                // Code 1 with nothing pending goes to the superclass like any other code.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Mirrors onPause: resume the WebView and cookie syncing, then mark the activity resumed.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saved history is restored by onCreate only when the intent names no page.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimate: an estimated 5 MB request gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation off, every prompt is denied at once, without touching runtime
            // permissions.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Check for permissions, if not there, prompt for permission
            boolean granted = ContextCompat.checkSelfPermission(Website646155.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Website646155.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Both fine and coarse location must already be granted to allow without asking.
            if (granted) {
                callback.invoke(origin, true, false);
            } else {
                // Keep the request until the permission result arrives
                geoCallback = callback;
                geoOrigin = origin;

                // If no rationale has to be shown, ask the system directly
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website646155.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Website646155.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    ActivityCompat.requestPermissions(Website646155.this,
                            locationPermissions,
                            1);
                    return;
                }

                // The user denied the permission before, so explain why it is needed first
                final String infoText = getString(R.string.location_permission_request);
                // Shared by both dialog buttons: OK asks the system, Cancel denies the pending
                // request.
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Ask for permission from the operating system
                                ActivityCompat.requestPermissions(Website646155.this,
                                        locationPermissions,
                                        1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Don't ask for permission, the user said no
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Don't ask for permission, the user said no
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };
                // Cancelling by the back key or an outside tap is treated like the Cancel button.
                AlertDialog.Builder builder = new AlertDialog.Builder(Website646155.this).setMessage(infoText).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);
                builder.setOnCancelListener(cancelListener);
                builder.create().show();
            }
        }
    }

    final class WebClient extends WebViewClient {
        /**
         * Last URL routed or handed to another app; the about:blank branch of routeUrl uses it to
         * repeat or reload that target.
         */
        String lastUrl = "";

        /**
         * Only failures of currentUrl, the page currently being loaded, open the dialog. Failed
         * subresources and other URLs are ignored.
         */
        private void showConnectionErrorDialog(final WebView view, final String failingUrl) {
            // Only react to failures of the page that is currently being loaded
            if (failingUrl == null || currentUrl == null || !currentUrl.equals(failingUrl)) {
                return;
            }

            // Replaces the error page with a blank one; when that load finishes, onPageFinished
            // clears the back history.
            view.loadUrl("about:blank");

            // The page failed to load, offer the user a retry
            if (resumed && !isFinishing()) {
                // Reached only while resumed and not finishing, so no dialog is built for a paused
                // or closing activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(Website646155.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // currentUrl is not changed by the about:blank load, so Retry still reloads
                        // the failed page.
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Just dismiss it
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        /**
         * lastUrl is recorded before the attempt, so an about:blank that follows re-routes this
         * link. Any exception, not only a missing app, shows a toast and returns false.
         */
        private boolean startExternalIntent(Uri intentUri, String scheme) {
            lastUrl = intentUri.toString();
            try {
                Intent intent = FeatureFlags.createIntent(intentUri, scheme);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load. The
         * checks run in order, so exported URIs win over every scheme and tel is handled even in
         * openExternally mode.
         */
        private boolean routeUrl(WebView view, final Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            // Some URIs have to be exported before another app can open them
            if (UriUtils.needsExport(uri)) {
                // openUri returning false means nothing could open it; the link is still consumed
                // and remembered.
                if (!FeatureFlags.openUri(Website646155.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.displayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // Handle Phone numbers - tel: URI scheme
            if ("tel".equals(scheme)) {
                // tel URIs are normalized before preparation and opened in the dialer rather than
                // called directly.
                startIntentWithToast(Intent.ACTION_DIAL, IntentBuilder.prepareUri(UriUtils.normalize(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // If we are not in openExternally mode, we handle SMS links ourselves
            if (!openExternally) {
                // Handle SMS text messages
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    // In openExternally mode SMS links skip this and reach the generic external
                    // branch instead.
                    startExternalIntent(IntentBuilder.prepareUri(uri, 5432), scheme);
                    return true;
                }
            }

            // Handle Email addresses - mailto: URI scheme
            if ("mailto".equals(scheme)) {
                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            // Handle map locations
            if ("geo".equals(scheme)) {
                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Handle market://details?id=... to launch store.
            if ("market".equals(scheme)) {
                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            // Handle YouTube links
            if ("vnd.youtube".equals(scheme)) {
                startIntentWithToast(Intent.ACTION_VIEW, IntentBuilder.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Open everything else in an external app
            if (openExternally) {
                // Both are declared outside the try so the catch can tell how far conversion got.
                Uri httpUri = null;
                String httpUrl = null;
                try {
                    // Data URIs are loaded by the web view itself
                    if (UriUtils.isDataUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // Conversion or opening may throw; the catch then reports the HTTP form if it
                    // was built, else the original URI.
                    httpUri = IntentBuilder.toHttpUri(uri);
                    httpUrl = httpUri.toString();

                    try {
                        FeatureFlags.openUrl(view.getContext(), httpUrl);
                    } catch (ActivityNotFoundException e) {
                        // A missing browser app still counts as handled: lastUrl is set and true
                        // returned.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = httpUrl;
                    return true;
                } catch (Exception e) {
                    // Show an error
                    if (UriUtils.isDataUri(uri)) {
                        // Data URIs are shown shortened; both non-HTTP branches then record the
                        // original URL and return true.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shorten(UriUtils.displayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (httpUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.displayString(httpUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = httpUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.displayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            }

            // Handle local android assets
            if ("file:///android_asset/webkit/".equals(url)) {
                // Let the web view load this asset page itself
                return false;
            }

            // Handle about blank
            if ("about:blank".equalsIgnoreCase(url)) {
                // If the last URL before about:blank was an external link, route it again, otherwise load it
                Uri lastUri = Uri.parse(lastUrl);
                // Example: after a tel: link the blank navigation dials that number again; after
                // an ordinary page, that page is reloaded in the view.
                boolean external = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    external = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||             // phone call
                            "mailto".equals(lastScheme) ||          // email link
                            "geo".equals(lastScheme) ||             // map location
                            "market".equals(lastScheme) ||          // store link
                            "vnd.youtube".equals(lastScheme) ||     // YouTube link
                            "sms".equals(lastScheme) ||             // SMS link
                            "smsto".equals(lastScheme);             // SMS link
                }
                if (external) {
                    // Goes through the full routeUrl, so the external app is launched again and
                    // lastUrl is set to that link.
                    routeUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Keep track of this URL for about:blank processing
            lastUrl = url;

            // Allow all other urls to be handled by the web view. Destination will be the web
            return false;
        }

        /**
         * Same contract as startExternalIntent but with a plain action; errorResource 0 suppresses
         * the toast.
         */
        private boolean startIntentWithToast(String action, Uri uri, int errorResource) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
            } catch (Exception e) {
                if (errorResource != 0) {
                    Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the spinner and flushes cookies to storage.
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.setActionView(refreshItem, (View) null);
            }
            CookieSyncManager.getInstance().sync();

            // Clears the back list whenever the blank placeholder finishes, so canGoBack in
            // onKeyDown is false and Back goes to the activity.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The blank placeholder never becomes currentUrl; every other page start does, and
            // shows the spinner.
            if (!url.equals("about:blank"))
                currentUrl = url;
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            // Older error callback; passes through the same currentUrl filter.
            showConnectionErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload also fires for subresource failures; showConnectionErrorDialog ignores
            // any URL other than currentUrl.
            final String failingUrl = request.getUrl().toString();
            showConnectionErrorDialog(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Drops the dead WebView; the null checks in onKeyDown, refresh, onSaveInstanceState
            // and invokeWebViewMethod then skip it.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // True tells the system the loss was handled, so the app process is not killed; the
            // activity stays open with no working view.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload; both overloads share routeUrl and so follow the same rules.
            final Uri uri = request.getUrl();
            return routeUrl(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading and stored as lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            final Uri uri = Uri.parse(url);
            return routeUrl(view, uri);
        }
    }
}
