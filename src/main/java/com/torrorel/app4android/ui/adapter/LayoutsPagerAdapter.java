/*
 * Pages through a list of file paths in a ViewPager. Each page is a zoomable GestureFrameLayout
 * that shows either a PDF in a PDFView or an image loaded by Picasso, with an "n/total" caption.
 * Holders are created per container and reused. Each bind reapplies SettingsMenu to the layout,
 * and each recycle resets the gesture state, so zoom and pan from one page do not carry over to
 * the next.
 */
package com.torrorel.app4android.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.torrorel.android.R;
import com.torrorel.app4android.utils.SettingsMenu;
import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class LayoutsPagerAdapter extends RecyclePagerAdapter<LayoutsPagerAdapter.ViewHolder> {
    private final ViewPager viewPager;
    /**
     * One SettingsMenu instance is shared by every page, so all pages get the same gesture
     * settings.
     */
    private final SettingsMenu settingsController = new SettingsMenu();
    private ArrayList<String> paths = new ArrayList<>();

    public LayoutsPagerAdapter(ViewPager viewPager, ArrayList<String> paths) {
        this.viewPager = viewPager;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        final ViewHolder holder = new ViewHolder(container);
        // Ties the page's gesture controller to the pager so that scrolling inside a page and
        // swiping between pages work together.
        holder.layout.getController().enableScrollInViewPager(viewPager);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        settingsController.apply(holder.layout);
        // The type check is a substring match on the lowercased path. A path such as "/x/A.PDF" or
        // "/x/a.pdf.jpg" takes the PDF branch.
        if (paths.get(position).toLowerCase().contains(".pdf")) {
            holder.image.setVisibility(View.GONE);
            holder.pdfView.setVisibility(View.VISIBLE);
            File file = new File(paths.get(position));
            // If the PDF file is missing, the page falls back to the image view. It shows the
            // progress animation drawable, loaded as both the image and the placeholder.
            if (file.exists()) {
                holder.pdfView.fromFile(file).load();
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.pdfView.setVisibility(View.GONE);
                Picasso.with(viewPager.getContext()).load(R.drawable.progress_animation).fit().centerInside()
                        .placeholder(R.drawable.progress_animation).into(holder.image);
            }
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.pdfView.setVisibility(View.GONE);
            // fit().centerInside() scales the file to the view's bounds without cropping, and the
            // progress animation shows until loading finishes.
            Picasso.with(viewPager.getContext()).load(new File(paths.get(position))).fit().centerInside()
                    .placeholder(R.drawable.progress_animation).into(holder.image);

        }

        // The listener is set again on every bind, so a reused holder always advances from the
        // pager's current item. Tapping the PDF moves one page forward.
        holder.pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        // The caption is 1-based: position 0 of 5 paths shows "1/5".
        holder.title.setText((position + 1) + "/" + paths.size());
    }

    @Override
    public void onRecycleViewHolder(@NonNull ViewHolder holder) {
        // Clears zoom and pan before the holder is reused for another position.
        holder.layout.getController().resetState();
    }

    /**
     * Inflates attachment_viewer_item and looks up the image, title and PDF views inside the
     * gesture layout, not in the root view.
     */
    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {

        final GestureFrameLayout layout;
        final ImageView image;
        final TextView title;
        final PDFView pdfView;

        ViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_viewer_item, parent, false));
            layout = itemView.findViewById(R.id.attachment_viewer_layout);
            image = layout.findViewById(R.id.attachment_viewer_image);
            title = layout.findViewById(R.id.attachment_viewer_title);
            pdfView = layout.findViewById(R.id.pdf_viewer);
        }
    }
}
