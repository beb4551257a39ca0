package com.bramerel.awesome.filter.grid.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.editlab.photo.editor.studio.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Shows an interstitial before an action, and the twitter share.
 */
public class InterstitialAds {

    public interface AdActionListener {
        void onAdClosed();
    }

    /**
     * Runs the action at once when no ad is loaded. Otherwise the ad shows first
     * and the action runs when it closes, after which the next ad is requested.
     */
    public static void showInterstitial(final AdActionListener listener, final InterstitialAd interstitialAd,
                                        Activity activity, String tag) {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            if (listener != null) {
                listener.onAdClosed();
            }
            return;
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        interstitialAd.show();
    }

    public static void shareOnTwitter(Activity activity, String message, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.setPackage(activity.getString(R.string.twitter_package));
        activity.startActivity(intent);
    }
}
