/*
 * Static helpers that add or re-show three fragments in an activity container, each looked up by a
 * fixed tag so repeated calls reuse the existing instance. On the first show, the fragment is
 * created, added, given its listener and its container is brought to the front. Later shows only
 * make the existing fragment visible again. The collection listener removes its fragment while the
 * gallery listener hides its own, and both may show an interstitial. The gallery listener also
 * starts ArtActivity with the chosen photos.
 */
package com.bramerel.awesome.filter.grid.collage;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.awesome.filter.grid.gallery.FullscreenFragment;
import com.bramerel.awesome.filter.grid.gallery.GalleryFragment;
import com.bramerel.awesome.filter.grid.gallery.PhotoGalleryFragment;
import com.bramerel.awesome.filter.grid.gallery.GalleryItem;
import com.bramerel.awesome.filter.grid.util.InterstitialAds;

import java.util.ArrayList;

public class FragmentHelper {

    /**
     * The fragment is removed rather than hidden, so the next showCollectionFragment builds a new
     * one. An interstitial is shown, with no follow-up action, only when showAds is true and an ad
     * object exists.
     */
    public static GalleryFragment.CloseListener createCollectionCloseListener(final FragmentActivity activity, final GalleryFragment galleryFragment, final InterstitialAd interstitialAd, final boolean showAds) {
        return new GalleryFragment.CloseListener() {

            @Override
            public void onClose() {
                activity.getSupportFragmentManager().beginTransaction().remove(galleryFragment).commit();
                if (showAds && interstitialAd != null) {
                    InterstitialAds.showInterstitial(null, interstitialAd, activity,
                            "COLLAGE_GALLERY_CLOSED");
                }
            }
        };
    }

    /**
     * When a fullscreen fragment already exists, photoList and position are ignored and that
     * fragment is just shown again.
     */
    public static FullscreenFragment showFullscreen(FragmentActivity activity, int containerId, ArrayList<GalleryItem> photoList, int position) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenFragment fullscreenFragment = (FullscreenFragment) fm.findFragmentByTag("FullscreenFragmentTag");
        if (fullscreenFragment == null) {
            fullscreenFragment = FullscreenFragment.newInstance(photoList, position);
            // The container is raised above its siblings before the fragment is added, so the
            // fullscreen view draws on top.
            activity.findViewById(containerId).bringToFront();
            fm.beginTransaction().add(containerId, fullscreenFragment, "FullscreenFragmentTag").commit();
        } else {
            fm.beginTransaction().show(fullscreenFragment).commit();
        }
        return fullscreenFragment;
    }

    public static PhotoGalleryFragment.GalleryListener createGalleryListener(final FragmentActivity activity, final PhotoGalleryFragment galleryFragment, final InterstitialAd interstitialAd, final boolean showAds) {
        return new PhotoGalleryFragment.GalleryListener() {

            @Override
            public void onGalleryClosed() {
                // Hiding keeps the instance and its state, so showGalleryFragment can re-show it
                // as it was.
                activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commit();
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

    public static GalleryFragment getCollectionFragment(FragmentActivity activity) {
        // Returns null until showCollectionFragment has added a fragment under this tag.
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("CollectionFragmentTag");
    }

    public static GalleryFragment showCollectionFragment(FragmentActivity activity, int containerId, InterstitialAd interstitialAd, boolean showAds) {
        FragmentManager fm = activity.getSupportFragmentManager();
        GalleryFragment collectionFragment = (GalleryFragment) fm.findFragmentByTag("CollectionFragmentTag");
        if (collectionFragment == null) {
            collectionFragment = new GalleryFragment();

            FragmentTransaction fragTransaction = fm.beginTransaction();
            fragTransaction.add(containerId, collectionFragment, "CollectionFragmentTag");
            fragTransaction.commit();

            // The listener is attached only when the fragment is created. On later calls the else
            // branch ignores the new interstitialAd and showAds, and the values captured at
            // creation stay in force.
            collectionFragment.setCloseListener(createCollectionCloseListener(activity, collectionFragment, interstitialAd, showAds));
            activity.findViewById(containerId).bringToFront();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(collectionFragment).commit();
        }
        return collectionFragment;
    }

    public static PhotoGalleryFragment getGalleryFragment(FragmentActivity activity) {
        return (PhotoGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
    }

    public static PhotoGalleryFragment showGalleryFragment(FragmentActivity activity, int containerId, InterstitialAd interstitialAd, boolean showAds) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PhotoGalleryFragment galleryFragment = (PhotoGalleryFragment) fm.findFragmentByTag("GalleryFragmentTag");
        if (galleryFragment == null) {
            galleryFragment = new PhotoGalleryFragment();

            FragmentTransaction fragTransaction = fm.beginTransaction();
            fragTransaction.add(containerId, galleryFragment, "GalleryFragmentTag");
            fragTransaction.commit();

            // As with the collection fragment, the ad arguments of later calls do not replace
            // those captured here.
            galleryFragment.setGalleryListener(createGalleryListener(activity, galleryFragment, interstitialAd, showAds));
            activity.findViewById(containerId).bringToFront();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(galleryFragment).commit();
        }
        return galleryFragment;
    }

    public static FullscreenFragment getFullscreenFragment(FragmentActivity activity) {
        // Returns null when no fullscreen fragment has been added; SaveActivity.onBackPressed
        // relies on this check.
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag");
    }
}
