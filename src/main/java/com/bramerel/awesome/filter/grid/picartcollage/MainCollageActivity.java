/*
 * Runs a home screen whose main buttons show an interstitial through InterstitialAds and, in
 * onAdClosed, either open a gallery fragment in a shared container or show an image source dialog.
 * From that dialog, myClickHandler starts a gallery pick (request 102) or a camera capture into a
 * fixed temporary file (request 54). onActivityResult and the picker callback then launch the
 * editor with the chosen path, choosing a frame activity or SquareArtActivity by the static
 * useFrameActivity flag set by the button that opened the dialog. On Android 6.0 and up, storage
 * permission is checked before fragments, gallery or camera open. Back presses close the dialog,
 * then fragments, then need a second press within two seconds to exit.
 */
package com.bramerel.awesome.filter.grid.picartcollage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.editlab.photo.editor.studio.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.awesome.filter.grid.collage.BitmapUtils;
import com.bramerel.awesome.filter.grid.collage.FragmentHelper;
import com.bramerel.awesome.filter.grid.gallery.GalleryFragment;
import com.bramerel.awesome.filter.grid.gallery.PhotoGalleryFragment;
import com.bramerel.awesome.filter.grid.catalog.StickerCatalog;
import com.bramerel.awesome.filter.grid.helper.ImagePicker;
import com.bramerel.awesome.filter.grid.helper.ImageSourceSelector;
import com.bramerel.awesome.filter.grid.util.InterstitialAds;
import com.bramerel.awesome.filter.grid.image.ImageSizeReader;
import com.bramerel.awesome.filter.grid.shapeimage.art.SquareArtActivity;

import java.io.File;

public class MainCollageActivity extends AppCompatActivity  {
    /**
     * Static, so every instance shares it: the frames button sets it true and the templates button
     * false when tapped, and openSquareArt reads it later to pick the editor class.
     */
    private static boolean useFrameActivity;
    /**
     * Its selectedImagePath carries the chosen file to openSquareArt; camera results set it here,
     * and processSelectedImage and openSquareArt read it.
     */
    public ImagePicker imagePicker;
    ImageSourceSelector selectDialog;
    private InterstitialAd interstitialAd;
    private PhotoGalleryFragment bottomFragment;
    private AdView adView;
    private Handler handler;
    /**
     * Posted 2000 ms after a first back press to clear backPressed, which closes the exit window.
     */
    private final Runnable resetBackPressTask = new ResetBackPressTask();
    boolean backPressed = false;
    /**
     * Looked up lazily in onBackPressed; until then the buttons pass null, which handleSelection
     * replaces with its own lookup.
     */
    View selectImageContainer;

    class ResetBackPressTask implements Runnable {
        ResetBackPressTask() {
        }

        @Override
        public void run() {
            MainCollageActivity.this.backPressed = false;
        }
    }

    /**
     * Lets ImagePicker report a chosen image; the activity then opens the editor through
     * processSelectedImage.
     */
    class PickerCallback implements ImagePicker.Callback {
        PickerCallback() {
        }

        @Override
        public void onImageSelected() {
            MainCollageActivity.this.processSelectedImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilt when null so both branches below can use it.
        if (imagePicker == null) {
            initImagePicker();
        }
        // 102 is the gallery request from myClickHandler; only RESULT_OK results are handed to the
        // picker.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                imagePicker.handleGalleryResult(data);
            }
        } else if (requestCode == 54 && resultCode == Activity.RESULT_OK) {
            Uri photoUri = getTempPhotoUri();
            imagePicker.selectedImagePath = photoUri.getPath();
            if (imagePicker.selectedImagePath != null) {
                Point size = ImageSizeReader.readSize(new File(imagePicker.selectedImagePath), BitmapUtils.getMaxImageSize(this, 1, 1500.0f));
                // A null size from ImageSizeReader means no editor is opened.
                if (size != null) {
                    openSquareArt();
                }
            }
        }
    }

    void handleSelection(View dialog, View clicked, int id, int type) {
        // The passed view may be null when selectImageContainer has not been looked up yet.
        if (dialog == null) {
            dialog = findViewById(R.id.select_image_container);
        }
        if (selectDialog == null) {
            initSelectDialog();
        }
        if (selectDialog != null) {
            // ACTION_CLICK forwards a tap inside the dialog and ACTION_SHOW opens it on the given
            // container; the checks are separate, so a type matching neither does nothing.
            if (type == ImageSourceSelector.ACTION_CLICK) {
                selectDialog.handleClick(dialog, clicked, id);
            }
            if (type == ImageSourceSelector.ACTION_SHOW) {
                selectDialog.show(dialog);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (selectImageContainer == null) {
            selectImageContainer = findViewById(R.id.select_image_container);
        }
        if (selectDialog == null) {
            initSelectDialog();
        }
        // A false return from dismiss moves on to the next layer: the photo gallery fragment, then
        // the collection fragment, then the exit check, each open layer taking one press.
        if (!selectDialog.dismiss(selectImageContainer)) {
            PhotoGalleryFragment bottomFragment = FragmentHelper.getGalleryFragment(this);
            if (bottomFragment != null && bottomFragment.isShowing()) {
                bottomFragment.close();
                return;
            }
            GalleryFragment galleryFragment = FragmentHelper.getCollectionFragment(this);
            if (galleryFragment != null && galleryFragment.isShowing()) {
                galleryFragment.close();
            } else if (!shouldConfirmExit() || backPressed) {
                finish();
            } else {
                backPressed = true;
                Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
                handler = new Handler();
                handler.postDelayed(resetBackPressTask, 2000);
            }
        }
    }

    /**
     * Always true here, so exit needs two presses; an override returning false makes one press
     * finish.
     */
    public boolean shouldConfirmExit() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        // The interstitial is loaded once here and passed to every ad-gated button and to the
        // fragments shown later.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        adView = (AdView) findViewById(R.id.adv_home);
        adView.loadAd(new AdRequest.Builder().build());
        BitmapUtils.styleTitle(this, (TextView) findViewById(R.id.txt_fragment_main_title));
        ((CardView) findViewById(R.id.btn_grids)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {
                    @Override
                    public void onAdClosed() {
                        MainCollageActivity.this.showCollageFragmentWithOptions(false, false, false);
                    }
                }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutButton");
            }
        });
        ((CardView) findViewById(R.id.btn_templates)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {
                    @Override
                    public void onAdClosed() {
                        int id = v.getId();
                        // Runs after the ad closes; v is the tapped card, passed on to the
                        // selector.
                        MainCollageActivity.this.handleSelection(selectImageContainer, v, id, ImageSourceSelector.ACTION_SHOW);
                    }
                }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_SquareButton");
                // Set as soon as showInterstitial is called. The source dialog itself appears
                // later, in onAdClosed.
                MainCollageActivity.useFrameActivity = false;
            }
        });
        ((CardView) findViewById(R.id.btn_shapes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {
                    @Override
                    public void onAdClosed() {
                        MainCollageActivity.this.showCollageFragmentWithOptions(true, false, true);
                    }
                }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_ShapeButton");
            }
        });
        // The store and my-collages buttons act without an ad.
        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
        findViewById(R.id.btn_mycollages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the collection fragment; (true, false) maps to permission request code
                // 114.
                MainCollageActivity.this.showCollageFragment(true, false);
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {
                    @Override
                    public void onAdClosed() {
                        MainCollageActivity.this.showCollageFragmentWithOptions(false, false, false);
                    }
                }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutCircleButton");
            }
        });
        // May be null, in which case no frames entry is wired.
        View btnFrames = StickerCatalog.getFrameButton(this);
        if (btnFrames != null) {
            btnFrames.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    InterstitialAds.showInterstitial(new InterstitialAds.AdActionListener() {
                        @Override
                        public void onAdClosed() {
                            int id = v.getId();
                            MainCollageActivity.this.handleSelection(selectImageContainer, v, id, ImageSourceSelector.ACTION_SHOW);
                        }
                    }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_FrameButton");
                    // Set on tap, before the ad closes, so the dialog opened in onAdClosed leads
                    // to the frame activity.
                    MainCollageActivity.useFrameActivity = true;
                }
            });
        }
        // The picker exists before any activity result can arrive.
        initImagePicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    public void initImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(new PickerCallback());
    }

    protected int getContainerId() {
        return R.id.montagens_gallery_fragment_container;
    }

    public void showCollageFragment(boolean myCollage, boolean empty) {
        // The code encodes the two flags: (false, false) 112, (true, false) 114, (false, true)
        // 115, (true, true) 116, and is passed to checkStoragePermission as the request code.
        int requestCode = 112;
        if (myCollage && !empty) {
            requestCode = 114;
        } else if (!myCollage && empty) {
            requestCode = 115;
        } else if (myCollage && empty) {
            requestCode = 116;
        }
        // Below Android 6.0 no runtime check is made; otherwise the fragment opens only if
        // permission is already held, and a failed check shows nothing now.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermission(requestCode)) {
            // Raises the container above its siblings before the fragment goes in.
            findViewById(getContainerId()).bringToFront();
            FragmentHelper.showCollectionFragment(MainCollageActivity.this, getContainerId(), interstitialAd, true);

        }
    }

    public void showCollageFragmentWithOptions(boolean myPost, boolean fullList, boolean shape) {
        // Same code mapping as showCollageFragment, with shape not affecting it; the shapes
        // button's (true, false, true) gives 114.
        int requestCode = 112;
        if (myPost && !fullList) {
            requestCode = 114;
        } else if (!myPost && fullList) {
            requestCode = 115;
        } else if (myPost && fullList) {
            requestCode = 116;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermission(requestCode)) {
            findViewById(getContainerId()).bringToFront();
            bottomFragment = FragmentHelper.showGalleryFragment(MainCollageActivity.this, getContainerId(), interstitialAd, true);
            bottomFragment.setMyPost(myPost);
            bottomFragment.setFullList(fullList);
            bottomFragment.setShape(shape);
            // With fullList false the fragment is also set to DEFAULT_MODE; with true its mode is
            // left as is.
            if (!fullList) {
                bottomFragment.setMode(PhotoGalleryFragment.DEFAULT_MODE);
            }
        }
    }

    public boolean checkStoragePermission(int requestCode) {
        // True only when already granted; otherwise false is returned at once while the request,
        // or a rationale dialog leading to it, runs separately, so callers simply skip their
        // action.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationale(requestCode);
            return false;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
    }

    // Show an dialog asking the user whether he wants to allow or deny the request.
    public void showPermissionRationale(final int requestCode) {
        // used by the dialog
        final Activity activity = this;

        // Not cancelable, so the Ok button, which sends the permission request with the same code,
        // is the only way out.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.permission_education_title)
                .setMessage(R.string.permission_education_message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Display the request permission dialog.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);
                    }
                })
                .show();
    }

    private Uri getTempPhotoUri() {
        // A fixed file on the external storage root; captureImageFromCamera and the camera result
        // both get its URI from this method, so they always agree on the path.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    }

    public void pickImageFromGallery(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermission(requestCode)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
            } catch (ActivityNotFoundException e) {
                // Shown instead when no app can take the chooser intent.
                Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void captureImageFromCamera(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermission(requestCode)) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempPhotoUri());
                startActivityForResult(takePictureIntent, requestCode);
            } catch (Exception e) {
                // Any failure to start the camera, not only a missing app, shows the no-camera
                // toast.
                Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void processSelectedImage() {
        // Reads the image size with the same maximum that openSquareArt sends on.
        Point imageSize = ImageSizeReader.readSize(new File(imagePicker.selectedImagePath), BitmapUtils.getMaxImageSize(this, 1, 1500.0f));
        if (imageSize != null) {
            int x = imageSize.x;
        }
        // Runs whether or not a size was read, unlike the camera path in onActivityResult, which
        // needs one.
        openSquareArt();
    }

    protected void openSquareArt() {
        // Passed to the editor as MAX_SIZE, computed from the same arguments used for the size
        // reads.
        int maxSize = BitmapUtils.getMaxImageSize(this, 1, 1500.0f);
        Intent intent;
        // The frame activity comes from StickerCatalog and falls back to SquareArtActivity when it
        // gives none.
        if (useFrameActivity) {
            Class frameActivity = StickerCatalog.getFrameActivityClass();
            if (frameActivity == null) {
                frameActivity = SquareArtActivity.class;
            }
            intent = new Intent(getApplicationContext(), frameActivity);
        } else {
            intent = new Intent(getApplicationContext(), SquareArtActivity.class);
        }
        // Extras sent to the editor: the image path, isSession false and MAX_SIZE.
        intent.putExtra("selectedImagePath", imagePicker.selectedImagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        BitmapUtils.prepareLaunch(MainCollageActivity.this);
        startActivityForResult(intent, 45);
    }

    void openStore() {
        try {
            // Tries the store app's market URI first, then the store web page, then a toast if
            // neither can open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e2) {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    void initSelectDialog() {
        // Created on first need by handleSelection or onBackPressed.
        selectDialog = new ImageSourceSelector(this);
    }

    /**
     * Gallery and camera buttons first forward the tap to the selector, then start a pick with 102
     * or a capture with 54, the codes onActivityResult checks; a tap on the container itself is
     * only forwarded.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.select_dialog_button_gallery) {
            handleSelection(selectImageContainer, v, id, ImageSourceSelector.ACTION_CLICK);
            pickImageFromGallery(102);
        } else if (id == R.id.select_dialog_button_camera) {
            handleSelection(selectImageContainer, v, id, ImageSourceSelector.ACTION_CLICK);
            captureImageFromCamera(54);
        } else if (id == R.id.select_image_container) {
            handleSelection(selectImageContainer, v, id, ImageSourceSelector.ACTION_CLICK);
        }
    }
}
