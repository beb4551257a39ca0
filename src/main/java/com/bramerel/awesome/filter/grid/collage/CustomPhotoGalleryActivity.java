/*
 * Lets the user tick images from the device's external MediaStore in a grid and returns their ids
 * and orientations as the activity result. onCreate runs one query and copies each row's id,
 * orientation and file path into parallel arrays indexed by row position. PhotoAdapter draws one
 * cell per position, with thumbnails from loadThumbnail. The `selected` array is the only
 * selection state; the adapter's click handlers write it and the select button reads it. Pressing
 * select with at least one tick finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.bramerel.awesome.filter.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.editlab.photo.editor.studio.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomPhotoGalleryActivity extends Activity {

    /**
     * Parallel arrays filled in onCreate: index i holds row i of the MediaStore query, which is
     * ordered by _ID.
     */
    private String[] paths;
    private int[] photoIds;
    private int[] orientations;

    private GridView gridView;
    private PhotoAdapter adapter;
    private Button selectButton;

    /**
     * Same length as the other arrays; true means the cell at that position is ticked. It starts
     * all false.
     */
    private boolean[] selected;
    /**
     * Number of rows the query returned; it sizes every array and is what PhotoAdapter.getCount
     * reports.
     */
    private int count;

    /**
     * Micro thumbnails already fetched, by image id.
     */
    private final LruCache<Integer, Bitmap> thumbnails = new LruCache<Integer, Bitmap>(200);

    /**
     * Shows the image's micro thumbnail on the given view: at once when it is cached, otherwise
     * fetched off the main thread and set only if the view still shows that image by then.
     */
    private void loadThumbnail(final ImageView imageView, final int imageId) {
        // The tag is set first so the async result can later check whether this view still belongs
        // to imageId.
        imageView.setTag(imageId);
        Bitmap cached = thumbnails.get(imageId);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder replaces whatever a recycled view showed before, until the fetch
        // completes.
        imageView.setImageResource(R.drawable.empty_photo);
        // Raw AsyncTask: doInBackground forwards to decodeThumbnail on a worker thread, and
        // onPostExecute forwards to showThumbnail on the main thread.
        new AsyncTask() {

            // Asks the content resolver for the MICRO_KIND thumbnail of imageId; the result can be
            // null.
            protected Bitmap decodeThumbnail(Void... params) {
                return MediaStore.Images.Thumbnails.getThumbnail(
                        getApplicationContext().getContentResolver(),
                        imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }

            protected void showThumbnail(Bitmap thumbnail) {
                super.onPostExecute(thumbnail);
                if (thumbnail != null) {
                    // Only non-null results are cached, so a failed fetch is tried again the next
                    // time the cell is bound.
                    thumbnails.put(imageId, thumbnail);
                }
                // If the view was recycled for another image meanwhile, its tag differs, so the
                // bitmap is cached but not shown here.
                if (Integer.valueOf(imageId).equals(imageView.getTag())) {
                    imageView.setImageBitmap(thumbnail);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return decodeThumbnail((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showThumbnail((Bitmap) result);
            }
        }.execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the default back handling finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery);
        gridView = (GridView) findViewById(R.id.grdImages);
        selectButton = (Button) findViewById(R.id.btnSelect);

        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION};
        final String orderBy = MediaStore.Images.Media._ID;
        // No selection clause, so every external image is returned, in ascending _ID order.
        Cursor imagecursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                orderBy);
        final int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        // For example, 120 rows make all four arrays 120 long; an empty query gives zero-length
        // arrays and an empty grid.
        this.count = imagecursor.getCount();
        this.paths = new String[this.count];
        this.photoIds = new int[this.count];
        this.orientations = new int[this.count];
        this.selected = new boolean[this.count];
        // Each row is copied into the arrays so the cursor can be closed once the loop ends. It is
        // not a managed cursor, so coming back to the screen does not requery it.
        for (int i = 0; i < this.count; i++) {
            imagecursor.moveToPosition(i);
            this.photoIds[i] = imagecursor.getInt(idColumnIndex);

            int orientationColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            this.orientations[i] = imagecursor.getInt(orientationColumnIndex);

            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            this.paths[i] = imagecursor.getString(dataColumnIndex);
        }

        // The adapter is created only after the arrays are filled, because getCount and getView
        // read them directly.
        this.adapter = new PhotoAdapter();
        this.gridView.setAdapter(this.adapter);

        imagecursor.close();

        this.selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Walks `selected` in index order, so the result follows _ID order rather than the
                // order of the taps.
                final int size = CustomPhotoGalleryActivity.this.selected.length;
                int selectedItemCount = 0;
                List<Long> selectedIds = new ArrayList<Long>();
                List<Integer> selectedOrientation = new ArrayList<Integer>();
                String selectedPreview = "";
                for (int i = 0; i < size; i++) {
                    if (CustomPhotoGalleryActivity.this.selected[i]) {
                        // Ids are widened to long here because the result extra is a long array.
                        selectedIds.add(Long.valueOf(CustomPhotoGalleryActivity.this.photoIds[i]));
                        selectedOrientation.add(CustomPhotoGalleryActivity.this.orientations[i]);
                        selectedItemCount++;
                        selectedPreview += CustomPhotoGalleryActivity.this.paths[i] + "|";
                    }
                }

                // With nothing ticked the user gets a toast and the screen stays open.
                if (selectedItemCount == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Please select at least one image", Toast.LENGTH_LONG).show();
                    return;
                }

                // The two lists are unboxed into primitive arrays that stay aligned by index. For
                // example, ticks at positions 2 and 5 give photoId {photoIds[2], photoIds[5]} and
                // photoOri {orientations[2], orientations[5]}.
                Intent i = new Intent();
                long[] photoIdArray = new long[selectedIds.size()];
                Iterator<Long> iterator = selectedIds.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    photoIdArray[index++] = iterator.next();
                }

                int[] photoOriArray = new int[selectedIds.size()];
                Iterator<Integer> oris = selectedOrientation.iterator();
                index = 0;
                while (oris.hasNext()) {
                    photoOriArray[index++] = oris.next();
                }

                i.putExtra("photoId", photoIdArray);
                i.putExtra("photoOri", photoOriArray);

                // The caller reads the extras "photoId" and "photoOri" from this intent.
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Holds a row's child views, stored as the row view's tag so that recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        int position;
    }

    /**
     * Exposes one grid cell per MediaStore row; the positions index the activity's parallel
     * arrays.
     */
    public class PhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PhotoAdapter() {
            inflater = (LayoutInflater) CustomPhotoGalleryActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return CustomPhotoGalleryActivity.this.count;
        }

        /**
         * The position itself serves as both the item and its id.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.custom_gallery_item, null);
                holder.imageView = (ImageView) vi
                        .findViewById(R.id.imgThumb);
                holder.checkBox = (CheckBox) vi
                        .findViewById(R.id.chkImage);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The view ids carry the item position for the click handlers below
            holder.checkBox.setId(position);
            holder.imageView.setId(position);
            // A click has already flipped the checkbox; setChecked then forces it to match the
            // toggled `selected` entry.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    if (CustomPhotoGalleryActivity.this.selected[id]) {
                        cb.setChecked(false);
                        CustomPhotoGalleryActivity.this.selected[id] = false;
                    } else {
                        cb.setChecked(true);
                        CustomPhotoGalleryActivity.this.selected[id] = true;
                    }
                }
            });
            // Tapping the thumbnail acts like tapping the checkbox.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read back from the checkbox id, which getView rewrites each
                    // time the holder is rebound.
                    int id = holder.checkBox.getId();
                    if (CustomPhotoGalleryActivity.this.selected[id]) {
                        holder.checkBox.setChecked(false);
                        CustomPhotoGalleryActivity.this.selected[id] = false;
                    } else {
                        holder.checkBox.setChecked(true);
                        CustomPhotoGalleryActivity.this.selected[id] = true;
                    }
                }
            });

            try {
                // Thumbnails are keyed by the MediaStore image id, not by grid position.
                loadThumbnail(holder.imageView, CustomPhotoGalleryActivity.this.photoIds[position]);
            } catch (Throwable e) {
            }
            // Restores the tick from `selected`, since a recycled checkbox still carries the state
            // of its previous position.
            holder.checkBox.setChecked(CustomPhotoGalleryActivity.this.selected[position]);
            holder.position = position;
            return vi;
        }
    }
}
