/*
 * Holds one thumbnail in an attachment list. It shows the image file through Picasso, or a fixed
 * PDF icon for PDF paths, and reports taps back through OnTaskDone callbacks keyed by position. A
 * tap on the remove icon first asks for confirmation in a two-button dialog, and the delete
 * callback runs only when the confirming button is pressed. A tap on the image calls the click
 * callback directly.
 */
package com.torrorel.app4android.ui.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.OnTaskDone;
import com.torrorel.app4android.utils.DialogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private ImageView remove;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_view);
        remove = itemView.findViewById(R.id.image_view_remove);
    }

    public void setData(File image, final int position, final OnTaskDone onImageDelete, final OnTaskDone onImageClick) {
        // The check is a case-insensitive substring test on the whole path. For example,
        // "/scans/Report.PDF" shows the PDF icon instead of being loaded as an image.
        if (image.getAbsolutePath().toLowerCase().contains(".pdf"))
            Picasso.with(imageView.getContext()).load(R.drawable.ic_pdf).placeholder(R.drawable.progress_animation).fit().centerCrop().into(imageView);
        else
            Picasso.with(imageView.getContext()).load(image).placeholder(R.drawable.progress_animation).fit().centerCrop().into(imageView);

        // Both listeners are set again on every setData call, so a reused holder reports the
        // position from its latest bind.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = itemView.getContext();
                DialogUtil.showTwoButtonDialog(context,
                        context.getString(R.string.remove_receipt_warning_title),
                        context.getString(R.string.remove_receipt_warning_msg),
                        context.getString(R.string.yes), context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete callback runs before the dialog closes; the cancel
                                // button only dismisses the dialog.
                                onImageDelete.OnDone(position);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClick.OnDone(position);
            }
        });
    }
}
