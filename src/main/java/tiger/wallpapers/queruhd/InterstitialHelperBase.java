/*
 * Provides the base for interstitial ad helpers that run a caller's action before an ad is shown,
 * after it, or instead of it, depending on the state a subclass reports. showInterstitial stores
 * the action and runs it at once for RUN_IMMEDIATELY, when nothing is loaded, or for
 * RUN_AFTER_SHOW. Otherwise onAdDismissed or onAdFailed run it later for the dismiss-based states.
 * Static fields also hold an audio item captured by AudioServiceReceiver.
 */
package tiger.wallpapers.queruhd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean canShow = true;
    /**
     * Set by showInterstitial and cleared after it runs, so each stored action runs at most once.
     */
    private Runnable pendingAction;
    /**
     * While true, the receiver stores the item from the next Paused broadcast and clears the flag,
     * so only one item is captured.
     */
    static boolean audioItemPending;
    static AudioItem pendingAudioItem;
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioReceiver;
    static Context appContext;
    
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                // valueOf throws IllegalArgumentException unless the extra is the exact name of a
                // PlaybackState constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(intent.getStringExtra(""));
    
                switch (state) {
                case Paused:
                    if (audioItemPending) {
                        pendingAudioItem = intent.getParcelableExtra("");
                        audioItemPending = false;
                    }

                    break;
                default:
                }
            }
        }
    }
    
    private void runPendingAction() {
        if (pendingAction != null) {
            // Clearing the action after it runs stops a later dismiss or failure callback from
            // running it a second time.
            pendingAction.run();
            pendingAction = null;
        }
    }
    
    protected abstract boolean isAvailable();
    
    protected abstract void load();
    
    public String getDefaultTag() {
        return "developer_forgot_about_this_one";
    }
    
    protected abstract boolean isLoaded();
    
    protected abstract boolean isLoading();
    
    protected abstract int getState();
    
    public final boolean showInterstitial(Runnable runnable) {
        pendingAction = runnable;
        
        if (getState() == InterstitialState.RUN_IMMEDIATELY) {
            runPendingAction();
            AdManager.onInterstitialHandled();
        }
        
        // The return value tells whether an ad was loaded, not whether the action ran; with
        // RUN_AFTER_SHOW the action runs during this call.
        boolean showing = isLoaded();
        
        if (!showing || getState() == InterstitialState.RUN_AFTER_SHOW) {
            runPendingAction();
            AdManager.onInterstitialHandled();
        }
        
        return showing;
    }
    
    protected abstract boolean displayInterstitial(Activity activity);
    
    protected final void onAdDismissed() {
        // Only the two dismiss-based states run the action here, and AdManager is told either way.
        if (getState() == InterstitialState.RUN_ON_DISMISS || getState() == InterstitialState.RUN_ON_DISMISS_OR_FAILURE) {
            runPendingAction();
        }
        
        AdManager.onInterstitialHandled();
    }
    
    protected final void onAdFailed() {
        // A failure runs the action only for RUN_ON_DISMISS_OR_FAILURE; with RUN_ON_DISMISS the
        // action stays stored.
        if (getState() == InterstitialState.RUN_ON_DISMISS_OR_FAILURE) {
            runPendingAction();
        }
        
        AdManager.onInterstitialHandled();
    }
}
