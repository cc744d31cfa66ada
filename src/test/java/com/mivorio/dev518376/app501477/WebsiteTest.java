/*
 * Robolectric tests of how the Website646155 activity handles its WebView: which page it loads,
 * whether links go to other apps or stay in the WebView, refresh progress, load errors, back
 * navigation, geolocation permission, downloads, database quota and a lost renderer. open builds
 * the package's launch intent, points it at Website646155, optionally adds the page extra, and
 * keeps the activity, its WebView and the WebViewClient the shadow recorded. web and started read
 * back what the WebView and the activity recorded. Client callbacks are called directly rather
 * than being driven by real page loads.
 */
package com.mivorio.dev518376.app501477;

import static com.mivorio.dev518376.app501477.UserActions.PERMISSION_DIALOG;
import static com.mivorio.dev518376.app501477.UserActions.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * The page loaded when no page extra is given, as the first test checks.
     */
    private static final String HOME = "https://www.example.com/";
    /**
     * Where the page extra /about.html leads: the asset folder followed by the given path.
     */
    private static final String ABOUT = "file:///android_asset/Website646155/about.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Website646155> controller;
    private Website646155 site;
    private WebView webView;
    private WebViewClient client;

    private void open(String page) {
        // The package's launch intent carries the MAIN action and LAUNCHER category; setClassName
        // then points it at Website646155.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setClassName(app, Website646155.class.getName());
        controller = Robolectric.buildActivity(Website646155.class, page == null ? intent : intent.putExtra("com.mivorio.dev518376.app501477.NAVIGATION_PAGE", page)).setup();
        site = controller.get();
        webView = site.webView;
        // The client is read from the shadow, which records the client the activity set.
        client = shadowOf(webView).getWebViewClient();
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private Intent started() {
        return shadowOf(site).getNextStartedActivity();
    }

    @Test
    public void loadsTheConfiguredPageTheNamedAssetPageOrTheSavedState() {
        open(null);
        // With no extra, the activity loads HOME.
        assertEquals(HOME, web().getLastLoadedUrl());
        open("/about.html");
        assertEquals(ABOUT, web().getLastLoadedUrl());

        // A fresh activity with no extra gets ABOUT in its history. After recreation the saved
        // state must bring ABOUT back instead of HOME.
        controller = Robolectric.buildActivity(Website646155.class).setup();
        site = controller.get();
        shadowOf(site.webView).pushEntryToHistory(ABOUT);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The saved bundle holds the view hierarchy state that recreate hands back.
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        controller.recreate();
        // recreate builds a new activity and WebView, so the field is read again.
        webView = controller.get().webView;
        assertEquals(ABOUT, web().getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheAppThatTakesThemOrLoadInTheWebView() {
        open(null);
        // Each row holds a link, the action it must start, and the expected data string when it
        // differs from the link; null means the link passes through unchanged.
        String[][] routes = {
                {"tel:5551234", Intent.ACTION_DIAL, null},
                {"sms:5551234", Intent.ACTION_SENDTO, null},
                {"smsto:5551234", Intent.ACTION_SENDTO, null},
                {"mailto:me@example.com", Intent.ACTION_VIEW, null},
                {"geo:47.6,-122.3", Intent.ACTION_VIEW, null},
                {"market://details?id=com.example", Intent.ACTION_VIEW, null},
                {"vnd.youtube:abc", Intent.ACTION_VIEW, null},
                {"mivorio:/Gallery67406/gallery_0/red.jpg", Intent.ACTION_VIEW,
                        "content://com.mivorio.dev518376.app501477.provider.FileAssetProvider/Gallery67406/gallery_0/red.jpg"},
        };
        for (String[] route : routes) {
            // true means the activity took the link and the WebView must not load it.
            assertTrue(route[0], client.shouldOverrideUrlLoading(webView, route[0]));
            Intent intent = started();
            assertEquals(route[0], route[1], intent.getAction());
            // The app's own scheme is rewritten to a content URI on the FileAssetProvider
            // authority with the same path.
            assertEquals(route[0], route[2] == null ? route[0] : route[2], intent.getDataString());
        }

        // about:blank replays the last external link, or reloads the last page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        // The last external link here was the app-scheme row, so the replay starts an intent with
        // that row's content URI.
        assertEquals(routes[routes.length - 1][2], started().getDataString());
        // Web links and asset links stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/a"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/webkit/"));
        // An empty URL is claimed by the client, so the WebView loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
        // This web link is left to the WebView but still becomes the last page, which about:blank
        // then reloads without starting any app.
        client.shouldOverrideUrlLoading(webView, "https://example.org/b");
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://example.org/b", web().getLastLoadedUrl());
        assertNull(started());
    }

    @Test
    public void linksThatNoAppTakesShowWhy() {
        open(null);
        // Activity checks make every start fail for lack of an app, so each link falls through to
        // its toast.
        shadowOf(app).checkActivities(true);
        String[][] toasts = {
                {"tel:5551234", "No phone dialer available"},
                {"sms:5551234", "No app found to open this link"},
                {"mailto:me@example.com", "No email app is set up"},
                {"geo:47.6,-122.3", "No app found to open this map location"},
                {"market://details?id=com.example", "No app store found to open this link"},
                {"vnd.youtube:abc", "No app found to open this link"},
                {"mivorio:/a%20b.jpg", "Failed to open mivorio:/a b.jpg"},
        };
        for (String[] toast : toasts) {
            assertTrue(client.shouldOverrideUrlLoading(webView, toast[0]));
            // Each scheme has its own message; for the app's scheme the link is shown decoded,
            // with %20 as a space.
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refreshReloadsTheLastPageAndShowsProgressWhileItLoads() {
        open(null);
        // A MenuBuilder stands in for the action bar menu, so the refresh item and its action view
        // can be read.
        MenuBuilder menu = new MenuBuilder(site);
        site.onCreateOptionsMenu(menu);
        site.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // Before any page has started, refresh calls reload.
        assertEquals(1, web().getReloadInvocations());

        client.onPageStarted(webView, "https://example.org/a", null);
        // While a page loads, the refresh item shows a ProgressBar as its action view; finishing
        // the page removes it.
        assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.refresh)) instanceof ProgressBar);
        client.onPageFinished(webView, "https://example.org/a");
        assertNull(MenuItemCompat.getActionView(menu.findItem(R.id.refresh)));
        site.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // Once a page has finished, refresh loads that page by its URL.
        assertEquals("https://example.org/a", web().getLastLoadedUrl());
    }

    @Test
    public void aFailedPageOffersRetryAndOtherFailuresShowNothing() {
        open(null);
        client.onPageStarted(webView, HOME, null);
        // An error for a URL other than the page that started, such as a script, is ignored, so no
        // dialog appears.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.org/ad.js");
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", HOME);
        // An error on the page itself swaps in about:blank and offers a retry dialog.
        assertEquals("about:blank", web().getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button loads the failed page again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HOME, web().getLastLoadedUrl());
    }

    private void pressBack() {
        // Both key down and key up are sent, as a real key press sends them.
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backGoesThroughHistoryThenLeaves() {
        open(null);
        web().pushEntryToHistory(HOME);
        web().pushEntryToHistory(ABOUT);
        // With two history entries, the first back press goes back in the WebView.
        pressBack();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(site.isFinishing());
        // One entry is left, so the WebView can't go back: goBack is not called again and the
        // activity finishes.
        pressBack();
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(site.isFinishing());
    }

    @Test
    public void geolocationIsDeniedWhileDisabledAndOtherwiseFollowsThePermission() throws Exception {
        open(null);
        WebChromeClient chrome = web().getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        // With geolocation disabled, the callback is answered at once with allow set to false.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));

        // geolocationEnabled is private, so it is set by reflection to reach the permission path.
        Field enabled = Website646155.class.getDeclaredField("geolocationEnabled");
        enabled.setAccessible(true);
        enabled.set(site, true);
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        // Location permission is requested with code 1.
        assertEquals(1, shadowOf(site).getLastRequestedPermission().requestCode);
        assertEquals(PERMISSION_DIALOG, started().getAction());
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        site.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, granted);
        // The result arrives twice, but only one more answer is recorded, and it allows.
        site.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, granted);
        assertEquals(2, answers.size());
        assertTrue(answers.get(1));

        // Asked before: the rationale comes first, and cancelling it denies.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        // Cancelling the rationale dialog, rather than pressing a button, must still answer the
        // callback, with false.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(3, answers.size());
        assertFalse(answers.get(2));
    }

    @Test
    public void downloadsQuotaAndAGoneRendererAreHandled() throws Exception {
        open(null);
        String pdf = "https://example.org/file.pdf";
        // A download is offered to a viewer app as ACTION_VIEW with the given MIME type.
        web().getDownloadListener().onDownloadStart(pdf, "agent", "attachment", "application/pdf", 10);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // No app views PDFs, but a browser opens the URL.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // The default category is needed for the filter to match the implicit view intent.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        web().getDownloadListener().onDownloadStart(pdf, "agent", "attachment", "application/pdf", 10);
        // With no PDF viewer but a browser present, the intent started has no type, so it views
        // the URL alone.
        assertNull(started().getType());

        long[] quota = new long[1];
        // With an estimated size of 5000 and a current quota of 0, the new quota passed to the
        // updater is 10000.
        web().getWebChromeClient().onExceededDatabaseQuota(HOME, "db", 0, 5000, 0, newQuota -> quota[0] = newQuota);
        assertEquals(10000, quota[0]);

        WebView gone = webView;
        // true tells the WebView the app handled the lost renderer; the activity destroys that
        // WebView and clears its field.
        assertTrue(client.onRenderProcessGone(gone, null));
        assertTrue(shadowOf(gone).wasDestroyCalled());
        assertNull(site.webView);
        // Back must still work with no WebView.
        pressBack();
        // Pause, stop and destroy must not throw once the WebView is gone.
        controller.pause().stop().destroy();
    }
}
