package com.renriria.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * An activity that can display HTML, which is used to collect consent
 */
public class PrivacyConsentActivity extends Activity {

    /**
     * Tag passed to every AdZoneLogger call in this activity and in ConsentWebViewClient.
     */
    private static final String TAG = "PrivacyConsentActivity";

    private WebView webView;
    private ProgressDialog progressDialog;
    private Button acceptButton;
    private Button rejectButton;
    private ConsentWebViewClient consentClient;

    /**
     * Relative layout to create webview within
     */
    private void buildLayout() {
        RelativeLayout mainScreen = new RelativeLayout(this.getBaseContext());
        mainScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout webviewLayout = new RelativeLayout(this.getBaseContext());
        webviewLayout.setPadding(5, 0, 5, 5);
        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        webviewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Anchors the WebView container above the sibling whose id is R.id.buttonBar.
        // RelativeLayout resolves this when it lays out, so the button bar must keep that id and
        // stay a sibling in mainScreen.
        webviewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.buttonBar);
        webviewLayout.setLayoutParams(webviewLayoutParams);

        webView = new WebView(this);
        webView.setId(R.id.contentWebView);
        webviewLayout.addView(webView);
        mainScreen.addView(webviewLayout);

        configureWebView(webView);

        //Relative layout to display accept and reject buttons
        RelativeLayout buttonBar = new RelativeLayout(this.getBaseContext());
        buttonBar.setId(R.id.buttonBar);
        buttonBar.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        buttonBar.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams buttonBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonBar.setLayoutParams(buttonBarLayoutParams);

        acceptButton = new Button(this);
        acceptButton.setText("Accept");
        acceptButton.setId(R.id.accept);
        RelativeLayout.LayoutParams acceptLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        acceptLayoutParams.addRule(RelativeLayout.END_OF);
        acceptButton.setLayoutParams(acceptLayoutParams);
        buttonBar.addView(acceptButton);
        rejectButton = new Button(this);
        rejectButton.setText("Reject");
        rejectButton.setId(R.id.reject);
        RelativeLayout.LayoutParams rejectLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places Reject to the right of the view with id R.id.accept, so the Accept button must
        // keep that id.
        rejectLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.accept);
        rejectButton.setLayoutParams(rejectLayoutParams);
        buttonBar.addView(rejectButton);
        mainScreen.addView(buttonBar);

        setContentView(mainScreen);
    }

    /**
     * Configure webView
     * @param webView WebView to configure
     */
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setVisibility(View.VISIBLE);

        //configure webview settings
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBlockNetworkLoads(false);

        //Signals that JavaScript in the WebView can
        // be permitted to  open windows (ex: window.open).
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //Sets the current Cache Mode for this WebView.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //Disables file and content access.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // This is a static switch that applies to every WebView in the process. It is on only when
        // the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //show ScrollBars.
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // Placeholder client. onCreate replaces it with consentClient, so it only takes effect if
        // that replacement does not happen.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

    }

    /**
     * privacy ui error handling
     * @param errorCode error code to pass to listener
     */
    void notifyPrivacyUiFailed(AdZoneError errorCode) {
        if (AdZonePrivacyManager.getSharedInstance() == null || AdZonePrivacyManager.getSharedInstance().getPrivacyUIListener() == null) {
            return;
        }
        AdZonePrivacyManager.getSharedInstance().getPrivacyUIListener().onPrivacyUIFailed(errorCode);
    }

    /**
     * Indicate user consent choice
     * @param state consent indicator
     */
    void applyConsent(GDPRConsentState state) {
        if (state != null && AdZonePrivacyManager.getSharedInstance() != null) {
            AdZonePrivacyManager.getSharedInstance().setConsentState(this, state);
        } else {
            AdZoneLogger.sharedLogger().debug(TAG, "Failed to update GDPR consent, AdZonePrivacyManager unavailable.");
        }
    }

    /**
     * Loads privacy policy
     * @param url page to load
     */
    void loadPolicyPage(String url) {
        //Check web view and privacy policy URL
        if (webView == null || TextUtils.isEmpty(url)) {
            // Reports the failure to the listener but does not finish the activity.
            notifyPrivacyUiFailed(AdZoneError.E_30107);
            return;
        }
        //Show loading message to user
        progressDialog = ProgressDialog.show(this, "Acme GDPR Policy", "Loading Acme GDPR Policy");
        // Must run before loadUrl so that aborted is cleared before onPageStarted fires. The url
        // argument has already been read, so clearing pageUrl does not affect this load.
        consentClient.resetState();
        webView.loadUrl(url);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and reported as E_30107, and the activity stays
        // open.
        try {
            buildLayout();
            setActionForAccept();
            setActionForReject();

            //create and assign WebViewClient
            consentClient = new ConsentWebViewClient(5);
            // Replaces the placeholder client installed by configureWebView.
            if (webView != null) {
                webView.setWebViewClient(consentClient);
            }
            // The progress dialog stays up until onPageFinished, a timeout or a load error
            // dismisses it.
            loadPolicyPage("https://adsdk.acme.example/gdpr/gdpr.html");
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().debug(TAG, "Failed  to display GDPR Consent UI  " + e.getMessage());
            notifyPrivacyUiFailed(AdZoneError.E_30107);
        }
    }

    /**
     * Destroy webView and perform cleanups
     */
    @Override
    public void onDestroy() {
        //remove webview
        if (webView != null) {
            // Loads a blank page before destroy so the policy page is unloaded first. Nulling the
            // field makes a second call skip this block.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        if (consentClient != null) {
            // Pending timeouts and open dialogs must not outlive the activity.
            consentClient.handler.removeCallbacksAndMessages(null);
            consentClient.dismissProgressDialog();
            consentClient.dismissErrorDialog();
        }
        super.onDestroy();
    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records UNKNOWN without notifying the UI listener. super then handles back as usual.
            applyConsent(GDPRConsentState.UNKNOWN);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setActionForAccept() {
        if (acceptButton == null) {
            return;
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consent is stored before finish. Reject below follows the same order.
                applyConsent(GDPRConsentState.ACCEPTED);
                finish();
            }
        });
    }

    public void setActionForReject() {
        if (rejectButton == null) {
            return;
        }
        rejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyConsent(GDPRConsentState.DENIED);
                finish();
            }
        });
    }

    /**
     * Custom web client to handle web clients callbacks and events
     */
    class ConsentWebViewClient extends WebViewClient {
        /**
         * URL of the last page that started while not aborted. Retry reloads it.
         */
        private String  pageUrl;
        private Handler handler;

        private boolean pageLoaded   = false;
        private AlertDialog errorDialog;
        /**
         * Set by a load error. While it is true, page start, page finish and timeouts are ignored
         * until resetState runs.
         */
        private boolean aborted = false;
        private int timeoutSeconds = 0;

        /**
         * Handler() binds to the looper of the creating thread. Constructing it in onCreate makes
         * the timeouts run on the UI thread.
         */
        protected ConsentWebViewClient(int seconds) {
            timeoutSeconds = seconds;
            handler = new Handler();
        }

        /**
         * Display error message if loading fails
         * @param text message to display
         * @param title pop up title
         */
        private void  showErrorDialog(String title, String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PrivacyConsentActivity.this);
            builder.setTitle(title).setMessage(text).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // If pageUrl is null here, loadPolicyPage takes its empty-URL path and reports
                    // E_30107.
                    loadPolicyPage(pageUrl);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Notify ui failed
                    notifyPrivacyUiFailed(AdZoneError.E_30107);
                    dialog.cancel();
                }
            });

            // Only the most recent dialog is kept, so dismissErrorDialog reaches only that one.
            errorDialog = builder.create();
            errorDialog.show();
        }

        /**
         * Reset state
         */
        private void resetState() {
            aborted = false;
            // Timeouts still pending from an earlier load are removed, so none of them ends this
            // load. onPageStarted then sets pageLoaded to false for the new load.
            handler.removeCallbacksAndMessages(null);
            pageLoaded = true;
            this.pageUrl = null;
        }
        /**
         * Show load failed message
         */
        private void showLoadFailedMessage() {
            showErrorDialog("Privacy Consent", "Failed to load privacy Consent Policy, please provide consent at later time");
        }

        /**
         * Show unable to load message
         */
        private void showUnavailableMessage() {
            showErrorDialog("Privacy Consent", "Privacy Consent Policy is unavailable at this time, please provide consent at later time");
        }

        /**
         * Dismiss/remove progress dialog
         */
        private void dismissProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        private void dismissErrorDialog() {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }

        /**
         * Enable time out
         */
        void startTimeout() {
            AdZoneLogger.sharedLogger().debug(TAG, "Consent UI time out started");
            Runnable task = new Runnable() {
                public void run() {
                    onTimeout();
                }
            };
            // With 5 seconds this is 5000 ms. Tasks of the same load are not removed, so each start
            // adds one more, and each task rechecks the flags when it runs.
            handler.postDelayed(task, (timeoutSeconds*1000));
        }

        /**
         * Set page loaded
         * @param pageLoaded true if Consent ui is loaded
         */
        void setPageLoaded(boolean pageLoaded) {
            this.pageLoaded = pageLoaded;
        }

        /**
         * Returns true when the intent starts or uri is null. It returns false only when starting
         * the activity throws, for example when no app can handle ACTION_VIEW.
         */
        boolean openLink(Uri uri) {
            AdZoneLogger.sharedLogger().debug(TAG, "Attempt to load link from URL " + uri);
            try {
                if (uri != null) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    PrivacyConsentActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                AdZoneLogger.sharedLogger().error(TAG, "Failed to open uri " + e.toString());
                return false;
            }
            return  true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        boolean openRequestLink(WebResourceRequest request) {
            // Hands the URL out only when the user tapped a link. Otherwise it returns false and
            // the WebView loads the URL itself.
            return (request != null && request.hasGesture() && request.getUrl() != null) ? openLink(request.getUrl()) : false;
        }

        /**
         * Indicates that a page is done loading
         * @param view {@link WebView} in which the page is loading
         * @param url URL of loaded page
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // After a load error, the finish callback that still arrives leaves the error dialog
            // on screen.
            if (!aborted) {
                setPageLoaded(true);
                dismissProgressDialog();
                dismissErrorDialog();
                pageUrl = null;
            }
        }

        /**
         *
         * @param view {@link WebView} in which the page is loading
         * @param url URL of loaded page
         * @param favicon Image representing loaded page
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AdZoneLogger.sharedLogger().debug(TAG, "Consent UI page started");
            if (!aborted) {
                // The page is not marked as loaded until onPageFinished, so a timeout before then
                // shows the failure message.
                this.pageUrl =url;
                setPageLoaded(false);
                startTimeout();
            }
        }

        /**
         * Handle timeout slot on failure
         */
        synchronized void onTimeout() {
            AdZoneLogger.sharedLogger().debug(TAG, "Consent UI timed out");
            if (!aborted) {
                dismissProgressDialog();
                dismissErrorDialog();
                // Dialogs are dismissed either way. The failure message appears only if the page
                // never finished.
                if (!pageLoaded) {
                    showLoadFailedMessage();
                }
            }
        }

        /**
         * Handle load error.
         */
        void onLoadError() {
            AdZoneLogger.sharedLogger().debug(TAG, "Encountered error while loading Consent UI");
            // Set before the dialogs change so that any later page callbacks leave the unavailable
            // message in place.
            aborted = true;
            dismissProgressDialog();
            showUnavailableMessage();
        }
        /**
         * Handle load error reported by the WebView.
         * @param view The WebView that is initiating the callback.
         * @param request The originating request.
         * @param error Information about the error occured
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // This overload is called for any failed resource. Only a failure of the main page
            // aborts the consent UI.
            if (request.isForMainFrame()) {
                onLoadError();
            }
        }

        /**
         *
         * @param view The WebView that is initiating the callback.
         * @param errorCode The error code corresponding to an ERROR_*
         * @param description A String describing the error.
         * @param failingUrl The url that failed to load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Older-API overload. It is handled the same way as the request-based one.
            onLoadError();
        }

        /**
         * Load a link located in the provided request object.
         * @param view  WebView loading the page
         * @param request WebResourceRequest containing URL
         * @return true if link is loaded and false otherwise
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // When no external app is opened, the default decision lets the WebView load the URL.
            return openRequestLink(request) ? true : super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Opens a link clicked in the consent page
         *
         * @param view the WebView
         * @param url  the url of the clicked link
         * @return true if a custom action is performed false otherwise
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean openLink = false;
            if (TextUtils.isEmpty(url)) {
                // An empty URL is reported as handled, so the WebView does not load it.
                openLink = true;
            } else {
                try {
                    // Every non-empty URL goes to an external app, with no gesture check in this
                    // overload. The result is true unless starting the activity throws.
                    openLink = openLink(Uri.parse(url));
                } catch (Exception e) {
                    AdZoneLogger.sharedLogger().debug(TAG, "Failed to open url from Consent UI " + e.getMessage());
                    // The fallback default lets the WebView load the URL itself.
                    openLink = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return openLink;
        }
    }
}
