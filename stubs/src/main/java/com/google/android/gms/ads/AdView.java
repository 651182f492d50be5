// Stand-in for the ad SDK's banner AdView (not served here). There is no ad network on this
// host, so every load reports a failed load to the listener, on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * There is no ad size or unit id check, unlike the SDK, which throws.
     */
    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * No-op; the SDK pauses ad work.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
