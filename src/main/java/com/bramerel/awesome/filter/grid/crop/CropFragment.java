/*
 * Shows an image in a CropView inside a centred container, wires eleven ratio buttons plus the ok,
 * apply and cancel buttons to one shared click listener, and passes the result to a CropListener.
 * A ratio click calls CropView.setMode and recolours the buttons. Ok or apply reads the four crop
 * edges from the CropView and hands them to onCrop, and cancel calls onCancel. The CropView is
 * built once per view in onStart, and the ready flag holds back the button-driven listener calls
 * until then.
 */
package com.bramerel.awesome.filter.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.editlab.photo.editor.studio.R;

/**
 * Hosts a CropView and the ratio buttons, and reports the chosen crop in source pixels through
 * CropListener. setBitmap and setListener must be called before the first onStart and before any
 * button click.
 */
public class CropFragment extends Fragment {
    Context context;
    Activity activity;
    String imagePath, imageName;
    Bitmap bitmap;
    View.OnClickListener clickListener = new ButtonClickListener();
    boolean ready = false;
    Button[] modeButtons;
    CropView cropView;
    CropListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeping the instance across a configuration change keeps bitmap and listener, but a new
        // view is inflated, so the old CropView's parent no longer matches the container and
        // onStart builds a fresh one with the crop reset.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
        // Both fields hold the same host activity; context is what the CropView is built with.
        this.context = this.getActivity();
        this.activity = this.getActivity();
    }

    public void setBitmap (Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener (CropListener listener) {
        this.listener = listener;
    }

    public interface CropListener {
        public void onCrop(int leftPos, int topPos, int rightPos, int bottomPos);
        public void onCancel();
    }

    /**
     * Unlike the button path, this calls the listener without checking ready, so the listener must
     * already be set.
     */
    public void cancelCrop () {
        listener.onCancel();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Coming back from the background starts the fragment again on the same view, whose
        // CropView already holds the crop and its mode.
        if (cropView != null && cropView.getParent() == getView().findViewById(R.id.crop_view_container)) {
            return;
        }

        // Both are cleared so the CropView gets no file name and works from the bitmap passed in;
        // the final argument 1 makes the reported edges come out in that bitmap's own pixels.
        imagePath = null;
        imageName = null;

        // Set before the buttons get their listener, so from here on ok, apply and cancel reach
        // the CropListener.
        ready = true;

        // initialize cropview
        cropView = new CropView(
                context,
                imagePath,
                this.getResources().getDisplayMetrics().widthPixels,
                this.getResources().getDisplayMetrics().heightPixels,
                bitmap, 1
        );

        // The CropView was sized from the screen's full width and height, not the container's, and
        // measures itself as the scaled image plus padding; the two centring rules then place it
        // in the middle of the container.
        RelativeLayout relativeLayout = (RelativeLayout)getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relativeLayout.addView(cropView, layoutParams);

        // Index i holds button i+1 and stands for mode i, which highlightButton and myClickHandler
        // both rely on; all eleven ids must exist in the layout or the listener loop below throws
        // on a null entry.
        modeButtons = new Button[11];
        modeButtons[0] = (Button)getView().findViewById(R.id.button1);
        modeButtons[1] = (Button)getView().findViewById(R.id.button2);
        modeButtons[2] = (Button)getView().findViewById(R.id.button3);
        modeButtons[3] = (Button)getView().findViewById(R.id.button4);
        modeButtons[4] = (Button)getView().findViewById(R.id.button5);
        modeButtons[5] = (Button)getView().findViewById(R.id.button6);
        modeButtons[6] = (Button)getView().findViewById(R.id.button7);
        modeButtons[7] = (Button)getView().findViewById(R.id.button8);
        modeButtons[8] = (Button)getView().findViewById(R.id.button9);
        modeButtons[9] = (Button)getView().findViewById(R.id.button10);
        modeButtons[10] = (Button)getView().findViewById(R.id.button11);
        for (Button btn : modeButtons) {
            btn.setOnClickListener(clickListener);
        }

        ((Button) getView().findViewById(R.id.button_ok)).setOnClickListener(clickListener);
        // Ok and apply both lead to notifyCrop; cancel leads to onCancelAction.
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Starts in free-form mode, so the first button is the one highlighted.
        highlightButton(0);

        cropView.setMode(0);
    }

    /**
     * Resets all eleven buttons to the plain border and dark text, then marks the one for mode;
     * mode must be 0 to 10 or the array access throws.
     */
    void highlightButton(int mode) {
        for (int i = 0; i < modeButtons.length; ++i) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        modeButtons[mode].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[mode].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps each button id to a CropView mode and the matching highlight; an id that matches no
     * branch is ignored.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button2) {
            cropView.setMode(1); // square
            highlightButton(1);
        } else if (id == R.id.button1) {
            cropView.setMode(0); // free form
            highlightButton(0);
        } else if (id == R.id.button3) {
            cropView.setMode(2); // 2/1
            highlightButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3); // 1/2
            highlightButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4); // 3/2
            highlightButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5); // 2/3
            highlightButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6); // 4/3
            highlightButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7); // 3/4
            highlightButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8); // 4/5
            highlightButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9); // 5/7
            highlightButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10); // 16/9
            highlightButton(10);
        } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
            notifyCrop();
        } else if (id == R.id.button_cancel_action) {
            onCancelAction();
        }
    }

    private void onCancelAction() {
        if (ready) {
            listener.onCancel();
        }
    }

    /**
     * Each getter returns a source-pixel position clamped at zero; right and bottom are measured
     * from the image's left and top edges just like left and top, so right minus left is the crop
     * width.
     */
    private void notifyCrop() {
        if (ready) {
            listener.onCrop(
                    cropView.getLeftPos(),
                    cropView.getTopPos(),
                    cropView.getRightPos(),
                    cropView.getBottomPos()
            );
        }
    }

    /**
     * One instance serves every button, sending each click through myClickHandler.
     */
    class ButtonClickListener
            implements View.OnClickListener{
        @Override
        public void onClick(View v){
            myClickHandler(v);
        }
    }
}
