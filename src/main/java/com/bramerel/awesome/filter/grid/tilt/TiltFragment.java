/*
 * Hosts the tilt editing screen. It builds a TiltView from the bitmaps and optional model handed
 * in earlier, wires three mode buttons plus confirm and cancel to one click listener, and reports
 * the result through TiltListener. Mode buttons change the view controller's mode and move the
 * highlight; confirm passes the controller's current model out, and cancel only notifies.
 * setBitmaps, setTiltModel and setListener must be called before onCreateView for their values to
 * reach the view.
 */
package com.bramerel.awesome.filter.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import com.editlab.photo.editor.studio.R;

public class TiltFragment
  extends Fragment
{
  public Bitmap bitmap;
  TiltView tiltView;
  public Bitmap overlayBitmap;
  View.OnClickListener clickListener = new ButtonClickListener();
  TiltListener listener;
  TiltModel tiltModel;
  Button[] modeButtons = new Button[3];

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
    ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_tilt_art, group, false);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    // The display's full width and height are passed as the view size, not the container's.
    this.tiltView = new TiltView(getActivity(), this.bitmap, this.overlayBitmap, display.getWidth(), display.getHeight(), this.tiltModel);
    // The tilt view sits centered at its own size.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    ((FrameLayout) root.findViewById(R.id.tilt_view_container)).addView(this.tiltView, params);
    Button noneButton = (Button)root.findViewById(R.id.tilt_button_none);
    noneButton.setOnClickListener(this.clickListener);
    Button radialButton = (Button)root.findViewById(R.id.tilt_button_radial);
    radialButton.setOnClickListener(this.clickListener);
    Button linearButton = (Button)root.findViewById(R.id.tilt_button_linear);
    linearButton.setOnClickListener(this.clickListener);
    // highlightMode indexes this array by mode.getIndex(), so those indexes must follow this
    // order: none, radial, linear.
    this.modeButtons[0] = noneButton;
    this.modeButtons[1] = radialButton;
    this.modeButtons[2] = linearButton;

    // A supplied model sets the starting highlight; otherwise the highlight follows whatever model
    // the view's controller starts with.
    if (this.tiltModel != null) {
      highlightMode(this.tiltModel.mode);
    } else if ((this.tiltView != null) && (this.tiltView.controller != null) && (this.tiltView.controller.currentModel != null)) {
      highlightMode(this.tiltView.controller.currentModel.mode);
    }

    root.findViewById(R.id.tilt_ok).setOnClickListener(this.clickListener);
    root.findViewById(R.id.tilt_cancel).setOnClickListener(this.clickListener);

    return root;
  }

  /**
   * Resets every button to the selector background and then marks one with the pressed color,
   * leaving exactly one button highlighted.
   */
  private void highlightMode(TiltModel.TiltMode mode) {
    for (Button button : this.modeButtons) {
      button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
    }
    this.modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
  }

  public void setBitmaps(Bitmap bitmap, Bitmap overlayBitmap) {
    this.bitmap = bitmap;
    this.overlayBitmap = overlayBitmap;
  }

  public void setTiltModel(TiltModel tiltModel) {
    this.tiltModel = tiltModel;
  }

  public void setListener(TiltListener tiltListener) {
    this.listener = tiltListener;
  }

  /**
   * Notifies the listener just as the cancel button does; with no listener set, it does nothing.
   */
  public void cancel() {
    if (this.listener != null)
      this.listener.onCancel();
  }

  public interface TiltListener
  {
    void onConfirm(TiltModel model);

    void onCancel();
  }

  class ButtonClickListener
    implements View.OnClickListener
  {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      // Each mode button updates the controller first, which redraws the view and, for radial or
      // linear, restarts the fade; the highlight follows.
      if (id == R.id.tilt_button_none) {
        TiltFragment.this.tiltView.controller.setMode(TiltModel.TiltMode.NONE);
        TiltFragment.this.highlightMode(TiltModel.TiltMode.NONE);
      } else if (id == R.id.tilt_button_radial) {
        TiltFragment.this.tiltView.controller.setMode(TiltModel.TiltMode.RADIAL);
        TiltFragment.this.highlightMode(TiltModel.TiltMode.RADIAL);
      } else if (id == R.id.tilt_button_linear) {
        TiltFragment.this.tiltView.controller.setMode(TiltModel.TiltMode.LINEAR);
        TiltFragment.this.highlightMode(TiltModel.TiltMode.LINEAR);
      } else if (id == R.id.tilt_ok) {
        // Hands over the controller's live model, whose matrix and shaders reflect the last
        // gesture.
        TiltFragment.this.listener.onConfirm(TiltFragment.this.tiltView.controller.currentModel);
      } else if (id == R.id.tilt_cancel) {
        if (TiltFragment.this.listener != null) {
          TiltFragment.this.listener.onCancel();
        }
      }
    }
  }
}
