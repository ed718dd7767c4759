/* Stand-in for MultipleImageSelect's AlbumSelectActivity: a grid of the device's images (MediaStore)
 * and the app's pictures folder; returns the chosen ones as Image objects under the extra "images". */
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;
import com.squareup.picasso.Picasso;
import com.torrorel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The library's AlbumSelectActivity first lists albums and opens a second screen for the images of
 * the chosen album; this stub shows every image in one grid, and it adds the app's own pictures
 * folder.
 */
public class AlbumSelectActivity extends Activity {

    /** Most images that may be chosen; callers override it with the extra "limit". */
    private static final int DEFAULT_LIMIT = 10;

    private final List<String> paths = new ArrayList<>();
    /** Chosen paths in the order they were tapped. */
    private final Set<String> selected = new LinkedHashSet<>();
    private int limit;
    private TextView count;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_select_activity);
        setTitle(R.string.album_select_title);
        limit = Math.max(1, getIntent().getIntExtra("limit", DEFAULT_LIMIT));

        count = findViewById(R.id.album_select_count);
        done = findViewById(R.id.album_select_done);
        GridView grid = findViewById(R.id.album_select_grid);
        View empty = findViewById(R.id.album_select_empty);

        loadImages();
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        empty.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(paths.get(position)));
        done.setOnClickListener(v -> finishWithSelection());
        updateCount();
    }

    /**
     * Newest device images first, then the app's own pictures not already listed; files that no
     * longer exist are skipped.
     */
    private void loadImages() {
        Set<String> found = new LinkedHashSet<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    found.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No media provider or no permission: only the app's own pictures are offered.
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png") || name.endsWith(".webp"))) {
                    found.add(file.getAbsolutePath());
                }
            }
        }
        paths.addAll(found);
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= limit) {
            Toast.makeText(this, getString(R.string.album_select_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        count.setText(getString(R.string.album_select_count, selected.size(), limit));
        done.setEnabled(!selected.isEmpty());
    }

    private void finishWithSelection() {
        ArrayList<Image> images = new ArrayList<>();
        for (String path : selected) {
            // Only the path is set here, while the library's Image also carries an id and a name.
            images.add(new Image(path));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.album_select_item, parent, false);
            ImageView image = view.findViewById(R.id.album_select_item_image);
            String path = paths.get(position);
            Picasso.with(parent.getContext()).load(new File(path)).fit().centerCrop().into(image);
            view.findViewById(R.id.album_select_item_check)
                    .setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
