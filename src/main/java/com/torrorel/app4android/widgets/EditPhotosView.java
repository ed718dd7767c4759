package com.torrorel.app4android.widgets;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.torrorel.android.R;
import com.torrorel.app4android.ui.adapter.ImagesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo strip under a receipt being edited: an add tile followed by one thumbnail per photo file.
 * The list is shared with ImagesAdapter, so a photo removed from its thumbnail is gone from
 * getPhotos too, and getPhotos is what the screen saves with the receipt.
 */
public class EditPhotosView extends LinearLayout {

    private final ArrayList<File> photos = new ArrayList<>();
    private final ImagesAdapter adapter;
    private final View addTile;

    public EditPhotosView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        inflate(activity, R.layout.view_edit_photos, this);
        addTile = findViewById(R.id.edit_photos_add);
        RecyclerView list = findViewById(R.id.edit_photos_list);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImagesAdapter(activity, photos);
        list.setAdapter(adapter);
    }

    /**
     * Runs when the add tile is tapped; the screens open the camera from it.
     */
    public void setPhotoOnClickListener(View.OnClickListener listener) {
        addTile.setOnClickListener(listener);
    }

    /**
     * Appends one file; a file already in the strip is not shown twice.
     */
    public void addPhotoFile(File file) {
        if (file == null || photos.contains(file)) {
            return;
        }
        photos.add(file);
        adapter.notifyItemInserted(photos.size() - 1);
    }

    /**
     * The live list, in the order shown.
     */
    public ArrayList<File> getPhotos() {
        return photos;
    }

    /**
     * Appends the new files and redraws every thumbnail, so an empty list just refreshes the strip
     * (e.g. once a queued attachment has been downloaded).
     */
    public void onPhotosReturned(List<File> files) {
        for (File file : files) {
            if (file != null && !photos.contains(file)) {
                photos.add(file);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
