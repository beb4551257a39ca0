/*
 * Shows a swipeable fullscreen viewer over a list of gallery items. newInstance packs the list and
 * the start index into the arguments bundle, and onCreateView reads them back to build a
 * FullscreenPagerAdapter and select that page. The back button removes the fragment from the
 * activity's fragment manager.
 */
package com.bramerel.awesome.filter.grid.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.editlab.photo.editor.studio.R;

import java.util.ArrayList;

public class FullscreenFragment extends Fragment {

  /**
   * Create instance of a viewer to respond to the given item.
   *
   * @param data data to display in the adapter
   * @param position position to select
   */
  public static FullscreenFragment newInstance(
      ArrayList<GalleryItem> data,
      int position) {
    Bundle args = new Bundle();
    // The keys "data" and "position" must match the ones read back in onCreateView.
    args.putParcelableArrayList("data", data);
    args.putInt("position", position);
    FullscreenFragment fragment = new FullscreenFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.fragment_fullscreen_image, container, false);
    ViewPager vpgContent = (ViewPager) view.findViewById(R.id.vpg_fullscreen_img);
    ImageButton imbBack = (ImageButton) view.findViewById(R.id.imb_fullscreen_back);
    imbBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
    Bundle args = getArguments();
    // Without arguments the pager gets no adapter and stays empty, but the back button still
    // works.
    if (args != null) {
      int position = args.getInt("position");
      ArrayList<GalleryItem> data = args.getParcelableArrayList("data");
      FullscreenPagerAdapter adapter = new FullscreenPagerAdapter(getActivity(), data);

      vpgContent.setAdapter(adapter);
      vpgContent.setCurrentItem(position);
    }

    return view;
  }

  /**
   * Close and return to the gallery fragment.
   */
  public void close() {
    // getActivity() is used here, so this only works while the fragment is attached; commit()
    // schedules the removal rather than running it at once.
    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
  }
}
