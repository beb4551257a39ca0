/*
 * Drives a pattern panel made of a tab strip (patternAdapter) and one content RecyclerView whose
 * adapter is swapped per tab. setup must run first: it loads the tabs from PatternRepository and
 * builds the content adapters in tab order, one colour grid, then one per downloaded pack, then
 * one per built-in group. Tab clicks reach TabSelectListener, which maps tab index i to
 * adapters[i-1]. Clicks on pattern cells decode the chosen image and send it to the
 * PatternPanelListener. Gallery results go through ImagePicker into ImagePickerCallback, which
 * decodes a scaled copy kept in the shared bitmap field.
 */
package com.bramerel.awesome.filter.grid.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bramerel.awesome.filter.grid.collage.BitmapUtils;
import com.bramerel.awesome.filter.grid.helper.ImagePicker;

import java.util.ArrayList;

public class PatternPanelController {

    public PatternGridAdapter patternAdapter;
    ImagePicker imagePicker;
    ImagePicker.Callback pickerCallback = new ImagePickerCallback();
    PatternPanelListener listener;
    ArrayList<BaseGridAdapter> adapters = new ArrayList<>();
    LinearLayout container;
    RecyclerView recyclerView;
    public Bitmap bitmap;
    public static ArrayList<String> paths = new ArrayList<>();
    Activity activity;

    public PatternPanelController(FragmentActivity activity, PatternPanelListener listener, LinearLayout container, RecyclerView recyclerView, int normalColor, int selectedColor) {
        this.listener = listener;
        this.container = container;
        this.recyclerView = recyclerView;
        this.paths = new ArrayList<>();
        this.activity = activity;

    }

    /**
     * Recycles the previously held bitmap before decoding, so a bitmap returned by an earlier call
     * is unusable afterwards. The requested width is half of baseBitmapWidth, e.g. 800 gives 400.
     * On a failed decode it returns null.
     */
    private Bitmap decodeScaled(String path, int baseBitmapWidth) {
        if (bitmap != null)
            bitmap.recycle();
        Bitmap tempBitmap = BitmapUtils.decodeSampled(path, baseBitmapWidth / 2);
        if (tempBitmap == null)
            return null;
        this.bitmap = tempBitmap;
        return this.bitmap;
    }

    /**
     * Removes the fragment tagged "PatternDetailFragmentTAG" only when it is found and it is
     * visible. Returns whether it was removed.
     */
    public static boolean removeDetailFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PatternDetailFragment df = (PatternDetailFragment) fm.findFragmentByTag("PatternDetailFragmentTAG");
        if (df != null && df.isVisible()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(df);
            ft.commit();
            return true;
        }
        return false;
    }

    public void initImagePicker() {
        if (activity != null) {
            imagePicker = new ImagePicker(activity);
            imagePicker.setCallback(pickerCallback);
        }
    }

    public void onActivityResult(int resultCode, Intent data) {
        // Non-OK results are ignored. Otherwise the picked image goes to the picker, which calls
        // back onImageSelected.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Creates the picker on first use, for when initImagePicker was never called.
        if (imagePicker == null) {
            initImagePicker();
        }
        imagePicker.handleGalleryResult(data);
    }


    public void setup(FragmentActivity activity, int normalColor, int selectedColor) {
        ArrayList<PatternItem> items = PatternRepository.loadPatterns(activity);
        // Tab adapter: useCenterCrop false makes clicks arrive as onIndexSelected, and selectable
        // false keeps clicks from moving the highlight.
        patternAdapter = new PatternGridAdapter(items, new TabSelectListener(), normalColor, selectedColor, false, false);

        // Sets selectedPosition to -1 so no tab starts highlighted.
        patternAdapter.reset();
        // The content list starts on a colour grid whose clicks reach the listener as
        // onPositionChanged.
        recyclerView.setAdapter(new ColorGridAdapter(new PatternItemForwarder(), normalColor, selectedColor));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        buildAdapters(activity, normalColor, selectedColor);
    }

    private void buildAdapters(Activity activity, int normalColor, int selectedColor) {
        int groupCount = PatternRepository.grids.length;
        adapters.clear();
        // adapters[0] serves tab 1. The next entries follow the order of the tabs after it, which
        // is why downloaded packs are added before the built-in groups.
        adapters.add(new ColorGridAdapter(new PatternIndexForwarder(), normalColor, selectedColor));

        int tabCount = patternAdapter.items.size();

        for (int i = 0; i < tabCount; i++) {
            // Only downloaded pack tabs are file-based; the fixed tabs are resources and are
            // skipped here.
            if (patternAdapter.items.get(i).fromFile) {
                ArrayList<PatternItem> patternItems = PatternRepository.listPatternFiles(patternAdapter.items.get(i).path);
                // A pack with no usable images gets no adapter. That shifts the tab-to-adapter
                // mapping, which the size check below reacts to.
                if (patternItems == null || patternItems.isEmpty())
                    continue;
                adapters.add(new PatternGridAdapter(patternItems, new PatternGridAdapter.OnPatternSelectedListener() {
                    @Override
                    public void onItemSelected(PatternItem item) {
                        if (listener != null) {
                            Bitmap bp = null;

                            if (item.fromFile) {
                                bp = BitmapFactory.decodeFile(item.path);
                            } else {
                                bp = BitmapFactory.decodeResource(activity.getResources(), item.resourceId);
                            }
                            // Position is always 0 for a chosen pattern, and bp is null if
                            // decoding failed.
                            listener.onPatternBitmap(0, bp);
                        }
                    }

                    @Override
                    public void onIndexSelected(int index) {
                    }
                }, normalColor, selectedColor, true, true));
            }
        }

        // One grid per built-in group, each cell a resource PatternItem from
        // PatternRepository.grids.
        for (int i = 0; i < groupCount; i++) {
            ArrayList<PatternItem> patternItems = new ArrayList<>();
            for (int j = 0; j < PatternRepository.grids[i].length; j++) {
                patternItems.add(new PatternItem(PatternRepository.grids[i][j]));
            }
            adapters.add(new PatternGridAdapter(patternItems, new PatternGridAdapter.OnPatternSelectedListener() {
                @Override
                public void onItemSelected(PatternItem item) {
                    Bitmap bp = null;

                    if (item.fromFile) {
                        bp = BitmapFactory.decodeFile(item.path);
                    } else {
                        bp = BitmapFactory.decodeResource(activity.getResources(), item.resourceId);
                    }
                    listener.onPatternBitmap(0, bp);
                }

                @Override
                public void onIndexSelected(int index) {
                }
            }, normalColor, selectedColor, true, true));
        }
        // Each tab after tab 0 should own one adapter. Example: 2 packs and 8 icons give 10 tabs
        // and 1+2+6 = 9 adapters, so 9+1 = 10 matches. If a pack was skipped, the counts differ
        // and the tabs are reloaded from disk.
        if (patternAdapter.items.size() != adapters.size() + 1) {
            patternAdapter.setItems(PatternRepository.loadPatterns(activity));
        }
    }

    class TabSelectListener implements PatternGridAdapter.OnPatternSelectedListener {
        @Override
        public void onItemSelected(PatternItem item) {

        }

        @Override
        public void onIndexSelected(int index) {
            if (listener != null) {
                listener.onReset();
                // Tab 0 clears the pattern with position -1 and a null bitmap and shows no grid.
                if (index == 0) {
                    listener.onPatternBitmap(-1, null);
                } else if (index != 0 && adapters != null && !adapters.isEmpty()) {
                    // Shifts past tab 0, so tab 1 maps to adapters[0], tab 2 to adapters[1], and
                    // so on.
                    index--;
                    // Swapping in a different adapter rebinds every cell, so reset alone clears
                    // its highlight. Reselecting the same tab needs an explicit notify for the
                    // cleared highlight to be redrawn.
                    if (adapters.get(index) != recyclerView.getAdapter()) {
                        recyclerView.setAdapter(adapters.get(index));
                        adapters.get(index).reset();
                    } else {
                        adapters.get(index).reset();
                        adapters.get(index).notifyDataSetChanged();
                    }
                    if (container != null)
                        container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class PatternIndexForwarder implements PatternGridAdapter.OnPatternSelectedListener {

        @Override
        public void onItemSelected(PatternItem item) {

        }

        @Override
        public void onIndexSelected(int index) {
            // Colour-grid clicks pass the cell index straight through as a position.
            if (listener != null)
                listener.onPositionChanged(index);
        }
    }

    class PatternItemForwarder implements PatternGridAdapter.OnPatternSelectedListener {
        @Override
        public void onItemSelected(PatternItem item) {

        }

        @Override
        public void onIndexSelected(int index) {
            if (listener != null)
                listener.onPositionChanged(index);

        }
    }

    class ImagePickerCallback implements ImagePicker.Callback {
        @Override
        public void onImageSelected() {
            // The target width comes from BitmapUtils.scaleSize when an activity is known and is
            // 800 otherwise. decodeScaled then halves it.
            final int effectBitmapWidth = (activity != null) ? BitmapUtils.scaleSize(activity, 1, 800f) : 800;
            Bitmap bmp = decodeScaled(imagePicker.selectedImagePath, effectBitmapWidth);
            if (bmp != null)
                listener.onImageBitmap(bmp);
        }
    }

    public interface PatternPanelListener {

        public void onImageBitmap(Bitmap bmp);

        public void onPatternBitmap(int position, Bitmap bmp);

        public void onPositionChanged(int position);

        public void onReset();

    }

}
