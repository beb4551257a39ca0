/*
 * Shows an image that was just saved, with buttons that share it to several apps, a fullscreen
 * preview and ads. onCreate reads the path from the "imagePath" extra, shows the image and builds
 * a one-item photoList for FragmentHelper.showFullscreen. When showAds is set, it also loads an
 * interstitial and a banner. myClickHandler routes every button through the view id, and
 * onActivityResult shows an interstitial after the Instagram share returns. Back closes a visible
 * fullscreen fragment before leaving, and onDestroy releases the banner.
 */
package com.bramerel.awesome.filter.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.editlab.photo.editor.studio.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.awesome.filter.grid.util.AdsHelper;
import com.bramerel.awesome.filter.grid.gallery.FullscreenFragment;
import com.bramerel.awesome.filter.grid.gallery.GalleryItem;
import com.bramerel.awesome.filter.grid.util.InterstitialAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveActivity extends android.support.v7.app.AppCompatActivity {

    String imagePath;
    /**
     * Read from the "twitter_message" extra; it is the text for the Instagram and Twitter shares.
     */
    String twitterMessage;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private ArrayList<GalleryItem> photoList;

    /**
     * Starts true and is not reassigned in this class, so the ad branches depend on
     * AdsHelper.isAdFree.
     */
    boolean showAds = true;

    /**
     * Passed to startActivityForResult for Instagram and matched again in onActivityResult.
     */
    int instagramRequestCode = 335;

    public static String getAppName(final Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Reports false only when the package manager throws NameNotFoundException for the name.
     */
    public static boolean isPackageInstalled(String packageName, Activity context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openFullscreen() {
        // photoList stays null when the activity started without extras, so the button does
        // nothing then; index 0 is its only item.
        if (this.photoList != null) {
            FragmentHelper.showFullscreen(this, R.id.fml_save_fullscreen, this.photoList, 0);
        }
    }

    /**
     * Every share branch sets its error message before trying and returns on success. An exception
     * drops out of the chain to the toast at the end with that message. Back and home always
     * return without a toast.
     */
    public void myClickHandler(View v) {
        String shareText = "\n\n" + getString(R.string.save_image_created) + " " + getAppName(this) + ".\n\n" + " https://play.google.com/store/apps/details?id=" + getPackageName();
        int errorMessageIdInt = 0;
        if (v.getId() == R.id.share_image_whatsapp) {
            errorMessageIdInt = R.string.no_whatsapp_app;
            try {
                final Intent whatsAppIntent = new Intent();
                File media = new File(imagePath);
                whatsAppIntent.setType("image/*");
                whatsAppIntent.setAction(Intent.ACTION_SEND);
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                whatsAppIntent.setPackage("com.whatsapp");
                // With ads enabled, the WhatsApp share is started from onAdClosed, that is, after
                // the interstitial.
                if (!AdsHelper.isAdFree(this) && showAds) {
                    InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {

                        @Override
                        public void onAdClosed() {
                            startActivity(whatsAppIntent);
                        }
                    }, this.interstitialAd, this, "SAVED_IMAGE_WHATSAPP");
                } else {
                    startActivity(whatsAppIntent);
                }
                return;
            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.share_image_instagram) {
            errorMessageIdInt = R.string.no_instagram_app;
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                share.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                share.setPackage("com.instagram.android");
                // Started for a result so that onActivityResult can show the interstitial once the
                // user comes back.
                startActivityForResult(share, instagramRequestCode);
                return;
            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.share_image_facebook) {
            errorMessageIdInt = R.string.no_face_app;
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                share.setPackage("com.facebook.katana");
                startActivity(share);
                return;
            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.share_image_twitter) {
            // Twitter is checked with isPackageInstalled instead of relying on a caught exception.
            if (isPackageInstalled(getString(R.string.twitter_package), this)) {
                InterstitialAds.shareOnTwitter(this, this.twitterMessage, this.imagePath);
                return;
            }
            errorMessageIdInt = R.string.save_image_no_twitter_app;
        } else if (v.getId() == R.id.share_image_more) {
            errorMessageIdInt = R.string.no_email_intent;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // No target package is set, so the system chooses which app handles the send. When
                // imagePath is null, the method returns without sharing and without a toast.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/jpeg");
                if (this.imagePath != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    startActivity(intent);
                }
                return;
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.menu_back) {
            finish();
            return;
        } else {
            if (v.getId() == R.id.menu_home) {
                try {
                    // Resolves this app's launcher activity class through its own launch intent.
                    // CLEAR_TOP then brings that activity forward and clears the activities above
                    // it.
                    final Class launcherClass = Class.forName(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
                    if (launcherClass != null) {
                        if (!AdsHelper.isAdFree(this) && showAds) {
                            InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {

                                @Override
                                public void onAdClosed() {
                                    finish();

                                    Intent i = new Intent(getApplicationContext(), launcherClass);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            }, interstitialAd, this, "SAVED_IMAGE_HOME_BUTTON");
                        } else {
                            finish();

                            Intent i = new Intent(getApplicationContext(), launcherClass);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Only the share branches reach this point, and each sets a non-zero message id first. The
        // toast is centred, with both offsets halved.
        Toast toast = Toast.makeText(SaveActivity.this, SaveActivity.this.getString(errorMessageIdInt), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the interstitial after Instagram returns, whatever the result code.
        if (requestCode == this.instagramRequestCode && !AdsHelper.isAdFree(this) && this.showAds) {
            InterstitialAds.showInterstitial(null, this.interstitialAd, this,
                    "SAVED_IMAGE_INSTAGRAM");
        }
    }

    @Override
    public void onBackPressed() {
        FullscreenFragment fragment = FragmentHelper.getFullscreenFragment(this);
        // While the fullscreen fragment exists and it is visible, back closes it instead of
        // leaving the activity.
        if (fragment != null && fragment.isVisible()) {
            fragment.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        ImageView saveImage = (ImageView) findViewById(R.id.imvSaveImage);

        // Without extras, the launcher icon decoded at a quarter of its size becomes the preview,
        // and photoList stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            // With extras but no "imagePath", there is nothing to show, so the activity closes at
            // once.
            if (imagePath == null) {
                finish();
                return;
            }
            twitterMessage = bundle.getString("twitter_message");
            File file = new File(imagePath);
            // The save is recorded and the preview decoded only when the file exists; photoList is
            // built from the path either way.
            if (file.exists()) {
                SavedImageHelper.onImageSaved(file.getAbsolutePath());
                saveImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }

            int orientation = 0;
            try {
                // Stays 0 when the EXIF tag is missing or the file cannot be read.
                orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.photoList = new ArrayList<>();
            this.photoList.add(new GalleryItem(this, orientation, imagePath));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
            if (bitmap != null) {
                saveImage.setImageBitmap(bitmap);
            }
        }

        // The interstitial is loaded here so it is ready when a share or home click asks for it.
        if (showAds) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());

            adView = (AdView) findViewById(R.id.adv_save_banner);
            adView.loadAd(new AdRequest.Builder().build());
        }
        findViewById(R.id.btn_freestyle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openFullscreen();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when showAds was false, so there is nothing to release.
        if (this.adView != null) {
            this.adView.removeAllViews();
            this.adView.destroy();
        }
    }
}
