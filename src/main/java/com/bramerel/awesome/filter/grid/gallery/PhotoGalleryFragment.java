package com.bramerel.awesome.filter.grid.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.editlab.photo.editor.studio.R;
import com.bramerel.awesome.filter.grid.collage.CustomPhotoGalleryActivity;

/**
 * Collage photo picker panel. Each time it is shown it starts CustomPhotoGalleryActivity; the
 * photos picked there go to the listener's onPhotosSelected, and a cancelled pick closes the
 * panel through onGalleryClosed.
 */
public class PhotoGalleryFragment extends Fragment {
    public static final int DEFAULT_MODE = 0;
    private static final int REQUEST_PICK_PHOTOS = 7;

    GalleryListener galleryListener;
    /**
     * myPost and mode are kept as the home screen sets them; the picker activity takes no options.
     */
    boolean myPost;
    boolean fullList;
    boolean shape;
    int mode = DEFAULT_MODE;

    public interface GalleryListener {
        void onGalleryClosed();

        void onPhotosSelected(long[] photoIdList, int[] photoOriList, boolean isScrapBook, boolean isShape);
    }

    public void setGalleryListener(GalleryListener listener) {
        this.galleryListener = listener;
    }

    public void setMyPost(boolean myPost) {
        this.myPost = myPost;
    }

    /**
     * Passed on as isScrapBook with the picked photos.
     */
    public void setFullList(boolean fullList) {
        this.fullList = fullList;
    }

    /**
     * Passed on as isShape with the picked photos.
     */
    public void setShape(boolean shape) {
        this.shape = shape;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the picker activity comes back by itself.
        if (savedInstanceState == null) {
            startPicker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery2, container, false);
    }

    /**
     * FragmentHelper shows a hidden instance again instead of adding a new one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startPicker();
        }
    }

    private void startPicker() {
        startActivityForResult(new Intent(getActivity(), CustomPhotoGalleryActivity.class), REQUEST_PICK_PHOTOS);
    }

    /**
     * A pick hands the photos on and hides the panel, so the home screen is back once the
     * collage editor closes. Anything else closes the panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            galleryListener.onPhotosSelected(data.getLongArrayExtra("photoId"),
                    data.getIntArrayExtra("photoOri"), fullList, shape);
            getFragmentManager().beginTransaction().hide(this).commit();
        } else {
            close();
        }
    }

    public boolean isShowing() {
        return isAdded() && !isHidden();
    }

    public void close() {
        galleryListener.onGalleryClosed();
    }
}
