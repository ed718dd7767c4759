/*
 * Shows a list of image files in a RecyclerView, binding each one to an ImageViewHolder along with
 * two callbacks. The first callback removes the file from the list and animates the removal. The
 * second opens AttachmentViewerActivity with the absolute path of every file. The adapter edits
 * the list passed to its constructor directly, so removals also shrink the caller's list.
 */
package com.torrorel.app4android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.AttachmentViewerActivity;
import com.torrorel.app4android.interfaces.OnTaskDone;
import com.torrorel.app4android.ui.viewholder.ImageViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the remove in onBindViewHolder changes the caller's list
     * as well.
     */
    private List<File> imagesFiles;

    public ImagesAdapter(Context context, List<File> imagesFiles) {
        this.context = context;
        this.imagesFiles = imagesFiles;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.view_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        // The position is captured at bind time; removal uses the holder's current adapter position
        // so items below a removed one stay correct before they are rebound.
        holder.setData(imagesFiles.get(position), position, new OnTaskDone() {
            @Override
            public void OnDone(int position) {
                // Guards against a holder that is no longer in the list.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION && imagesFiles.size() > current) {
                    imagesFiles.remove(current);
                    notifyItemRemoved(current);
                }
            }
        }, new OnTaskDone() {
            @Override
            public void OnDone(int position) {
                // The callback ignores its position argument and sends the paths of all files
                // under the "data" extra, not only the tapped one. For three files the viewer gets
                // three paths in list order.
                ArrayList<String> files = new ArrayList<>();
                for (File imagesFile : imagesFiles) {
                    files.add(imagesFile.getAbsolutePath());
                }
                Intent intent = new Intent(context, AttachmentViewerActivity.class);
                intent.putExtra("data", files);
                ImagesAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so the count drops straight after a removal and matches the
        // notifyItemRemoved call.
        return imagesFiles.size();
    }
}
