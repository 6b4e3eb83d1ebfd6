/*
 * Connects one ad request to a message router. register builds a handler for the request and a
 * SchemeMessageHandler that maps lowercase message names to callbacks, then adds that table to the
 * router under the name "vast". Each callback passes its Uri to one private method here. Each of
 * these methods logs the message and, if the request has a video listener, forwards the event to
 * it, adding an AdZoneError code for failures. The adRequest field is the only state, and every
 * callback shares it through one handler instance.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

public class VastMessageHandler {
    /**
     * Set once by the constructor; every handler method reports to this request and its video
     * listener.
     */
    private AdRequest adRequest;

    VastMessageHandler(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }
    /**
     * Only this handler also changes the request itself: markLoaded runs before onVideoLoaded, and
     * it runs even when no listener is set. It is also the only method that checks adRequest for
     * null.
     */
    private void handleVideoLoaded(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "videodidload handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "videodidload handler " + message.toString());
        }
        if (adRequest != null) {
            adRequest.markLoaded();
            if(adRequest.getVideoRequestListener() != null) {
                adRequest.getVideoRequestListener().onVideoLoaded(adRequest);
            }
        }
    }

    /**
     * Returns false and registers nothing if the router or the request is null. Otherwise it
     * returns true after adding the table. Each call creates a new handler and a new table, so
     * calling it twice for the same router adds a second table under the same scheme name.
     */
    static boolean register(MessageRouter router, AdRequest adRequest) {
        AdZoneLogger.sharedLogger().info("vast", "Register vast handler");
        if (router == null) {
            AdZoneLogger.sharedLogger().info("vast", "Failed to register vast handler, empty message handler.");
            return false;
        }
        if (adRequest == null) {
            AdZoneLogger.sharedLogger().info("vast", "Failed to register Acme handler, empty ad request.");
            return false;
        }
        // Declared final so the anonymous callbacks below can capture it. All nine callbacks route
        // to this one instance and so to the same request.
        final VastMessageHandler handler = new VastMessageHandler(adRequest);
        // Keys are lowercased both when stored and when looked up, so a message named
        // "VideoDidLoad" reaches the "videodidload" callback. Registering an existing key again
        // replaces the earlier callback.
        SchemeMessageHandler vastMsgHandler = new SchemeMessageHandler();

        //Add did load message handler
        vastMsgHandler.registerHandler("videodidload", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                // The WebView argument is ignored by every callback here; only the Uri is passed
                // on.
                handler.handleVideoLoaded(uri);
            }
        });
        //Add did failed to load message handler
        vastMsgHandler.registerHandler("videodidfailload", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleVideoLoadFailed(uri);
            }
        });
        //Add did play message handler
        vastMsgHandler.registerHandler("videodidplay", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleVideoPlay(uri);
            }
        });
        //Add did failed to play message handler
        vastMsgHandler.registerHandler("videodidfailplay", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleVideoPlayFailed(uri);
            }
        });
        //Add did finish message handler
        vastMsgHandler.registerHandler("videodidfinish", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleVideoFinished(uri);
            }
        });
        //Add allow iframe message handler
        vastMsgHandler.registerHandler("allowiframenavigation", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleIframeNavigation(uri);
            }
        });
        //Add companion did show message handler
        vastMsgHandler.registerHandler("companiondidshow", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleCompanionShown(uri);
            }
        });
        //Add companion did fail message handler
        vastMsgHandler.registerHandler("companiondidfail", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleCompanionFailed(uri);
            }
        });
        //Add fallback message handler
        vastMsgHandler.registerHandler("*", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handler.handleFallbackMessage(uri);
            }
        });
        AdZoneLogger.sharedLogger().debug("vast", "Adding Handler for vast ");
        // Registration happens only after all nine callbacks are in the table.
        router.addSchemeHandler("vast", vastMsgHandler);
        return true;
    }
    /**
     * A load failure is reported with error code E_30409. Unlike the loaded case, the request is
     * not marked.
     */
    private void handleVideoLoadFailed(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "videodidfailload handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "videodidfailload handler " + message.toString());
        }
        // The listener is fetched again for each message, so one set or cleared on the request
        // after register applies to later messages.
        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoLoadFailed(adRequest, AdZoneError.E_30409);
        }
    }

    private void handleVideoPlay(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "onVideoDidPlay handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "onVideoDidPlay handler " + message.toString());
        }
        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoDidPlay(adRequest);
        }
    }

    /**
     * A playback failure is reported with E_30505, separate from the load failure code.
     */
    private void handleVideoPlayFailed(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "videodidfailplay handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "videodidfailplay handler " + message.toString());
        }
        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoPlaybackError(adRequest, AdZoneError.E_30505);
        }
    }

    private void handleVideoFinished(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "videodidfinish handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "videodidfinish handler " + message.toString());
        }
        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoCompleted(adRequest);
        }
    }

    private void handleCompanionShown(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "companionDidShow handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "companionDidShow handler " + message.toString());
        }
        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoCompanionAdShown(adRequest);
        }
    }

    /**
     * Only logs; no listener is told, and the Uri is not used to change any navigation.
     */
    private void handleIframeNavigation(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "allowiFrameNavigation handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "allowiFrameNavigation handler " + message.toString());
        }
    }

    /**
     * A companion ad failure is reported with E_30506.
     */
    private void handleCompanionFailed(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "companiondidfail handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "companiondidfail handler " + message.toString());
        }
        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoCompanionAdFailed(adRequest,AdZoneError.E_30506);
        }
    }

    /**
     * Bound to the key "*"; like iframe navigation, it only logs the message and calls no
     * listener.
     */
    private void handleFallbackMessage(Uri message) {
        if (message == null) {
            AdZoneLogger.sharedLogger().debug("vast", "onFallbackMessage handler " );
        } else {
            AdZoneLogger.sharedLogger().debug("vast", "onFallbackMessage handler " + message.toString());

        }
    }
}
