package com.bramerel.awesome.filter.grid.collage;

import android.content.Intent;
import android.support.v4.a.j;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.google.android.gms.ads.g;
import com.bramerel.awesome.filter.grid.gallery.FullscreenFragment;
import com.bramerel.awesome.filter.grid.gallery.GalleryFragment;
import com.bramerel.awesome.filter.grid.gallery.GalleryFragment2;
import com.bramerel.awesome.filter.grid.gallery.GalleryItem;
import com.bramerel.awesome.filter.grid.util.InterstitialAds;

import java.util.ArrayList;

/**
 * Static helpers that show gallery and fullscreen fragments by tag, reuse an existing instance,
 * and wire their callbacks.
 */
public class FragmentHelper {
    protected static final String TAG = "a";

    /**
     * On close, the callback first updates the fragment manager for this fragment. The
     * interstitial then shows only if showAds is set and an ad object was passed.
     */
    public static GalleryFragment.CloseListener createCollectionCloseListener(final j activity, final GalleryFragment galleryFragment, final g interstitialAd, final boolean showAds) {
        return new GalleryFragment.CloseListener() {

            @Override
            public void onClose() {
                activity.f().a().a(galleryFragment).c();
                if (showAds && interstitialAd != null) {
                    InterstitialAds.showInterstitial(null, interstitialAd, activity,
                            "COLLAGE_GALLERY_CLOSED");
                }
            }
        };
    }

    /**
     * Only one fullscreen fragment exists per activity, keyed by "FullscreenFragmentTag". If it
     * already exists, photoList and position are ignored.
     */
    public static FullscreenFragment showFullscreen(j activity, int containerId, ArrayList<GalleryItem> photoList, int position) {
        n fm = activity.f();
        FullscreenFragment fullscreenFragment = (FullscreenFragment) fm.a("FullscreenFragmentTag");
        if (fullscreenFragment == null) {
            fullscreenFragment = FullscreenFragment.newInstance(photoList, position);
            // Raises the container above its siblings so the new fragment draws on top.
            activity.findViewById(containerId).bringToFront();
            fm.a().a(containerId, fullscreenFragment, "FullscreenFragmentTag").c();
        } else {
            fm.a().c(fullscreenFragment).c();
        }
        return fullscreenFragment;
    }

    public static GalleryFragment2.GalleryListener createGalleryCloseListener(final j activity, final GalleryFragment2 galleryFragment, final g interstitialAd, final boolean showAds) {
        return new GalleryFragment2.GalleryListener() {

            @Override
            public void onGalleryClosed() {
                activity.f().a().b(galleryFragment).c();
                if (showAds && interstitialAd != null) {
                    InterstitialAds.showInterstitial(null, interstitialAd, activity,
                            "COLLAGE_GALLERY_CLOSED");
                }
            }

            @Override
            public void onPhotosSelected(long[] photoIdList, int[] photoOriList, boolean isScrapBook, boolean isShape) {
                final Intent intent = new Intent(activity, ArtActivity.class);
                intent.putExtra("photo_id_list", photoIdList);
                intent.putExtra("photo_orientation_list", photoOriList);
                intent.putExtra("is_scrap_book", isScrapBook);
                intent.putExtra("is_shape", isShape);
                activity.startActivity(intent);
            }
        };
    }

    public static GalleryFragment getCollectionFragment(j activity) {
        return (GalleryFragment) activity.f().a("CollectionFragmentTag");
    }

    /**
     * Reuses the fragment under "CollectionFragmentTag". The close listener is attached only on
     * first creation, so later interstitialAd and showAds arguments never reach an existing
     * fragment.
     */
    public static GalleryFragment showCollectionFragment(j activity, int containerId, g interstitialAd, boolean showAds) {
        n fm = activity.f();
        GalleryFragment collectionFragment = (GalleryFragment) fm.a("CollectionFragmentTag");
        if (collectionFragment == null) {
            collectionFragment = new GalleryFragment();

            s fragTransaction = fm.a();
            fragTransaction.a(containerId, collectionFragment, "CollectionFragmentTag");
            fragTransaction.c();

            collectionFragment.setCloseListener(createCollectionCloseListener(activity, collectionFragment, interstitialAd, showAds));
            activity.findViewById(containerId).bringToFront();
        } else {
            activity.f().a().c(collectionFragment).c();
        }
        return collectionFragment;
    }

    public static GalleryFragment2 getGalleryFragment(j activity) {
        return (GalleryFragment2) activity.f().a("GalleryFragmentTag");
    }

    /**
     * Same reuse rule under "GalleryFragmentTag". Listener arguments apply only when the fragment
     * is first created.
     */
    public static GalleryFragment2 showGalleryFragment(j activity, int containerId, g interstitialAd, boolean showAds) {
        n fm = activity.f();
        GalleryFragment2 galleryFragment = (GalleryFragment2) fm.a("GalleryFragmentTag");
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment2();

            s fragTransaction = fm.a();
            fragTransaction.a(containerId, galleryFragment, "GalleryFragmentTag");
            fragTransaction.c();

            galleryFragment.setGalleryListener(createGalleryCloseListener(activity, galleryFragment, interstitialAd, showAds));
            activity.findViewById(containerId).bringToFront();
        } else {
            activity.f().a().c(galleryFragment).c();
        }
        return galleryFragment;
    }

    public static FullscreenFragment getFullscreenFragment(j activity) {
        return (FullscreenFragment) activity.f().a("FullscreenFragmentTag");
    }
}
