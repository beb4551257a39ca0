package com.bramerel.awesome.filter.grid.helper;

import android.app.Activity;
import android.view.View;

import com.editlab.photo.editor.studio.R;

/**
 * Shows and hides the image source choice (gallery or camera), the select_image_container view
 * of the home layout.
 */
public class ImageSourceSelector {
    /**
     * The two kinds of call MainCollageActivity.handleSelection passes on.
     */
    public static final int ACTION_CLICK = 0;
    public static final int ACTION_SHOW = 1;

    /**
     * Every call is given the dialog view, so the activity itself is not kept.
     */
    public ImageSourceSelector(Activity activity) {
    }

    /**
     * Makes the dialog visible above its siblings.
     */
    public void show(View dialog) {
        dialog.setVisibility(View.VISIBLE);
        dialog.bringToFront();
    }

    /**
     * Hides the dialog and returns true if it was showing; otherwise returns false.
     */
    public boolean dismiss(View dialog) {
        if (dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * A click on either source button or on the dialog's background hides the dialog. The
     * activity starts the chosen source itself.
     */
    public void handleClick(View dialog, View clicked, int id) {
        if (id == R.id.select_dialog_button_gallery || id == R.id.select_dialog_button_camera
                || id == R.id.select_image_container) {
            dismiss(dialog);
        }
    }
}
