/*
 * Shows one receipt photo, taken from a file path, either as a plain tappable image or in a
 * cropping view, switched by the PREVIEW/CROP status. The path arrives in the arguments and is
 * read in onCreate. Views are bound and the bitmap is loaded in onActivityCreated. Loading a new
 * path, cropping or rotating each replace currentBitmap and push it into both views, so switching
 * status always shows the same image. The host reads the edited result through getCurrentBitmap
 * and can receive taps on the preview through IOnClickImage.
 */
package com.torrorel.app4android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.utils.BitmapUtil;
import com.torrorel.app4android.utils.SizeUtils;

import java.io.IOException;

import vn.nano.photocropper.CropImageView;

public class ReceiptPreviewsFragment extends Fragment {
    private String pathOrigin;
    private CropImageView cropImageView;
    private ImageView ivReceipt;
    /**
     * Only changeView applies this to the views, and initView does not call it, so a status set
     * before the views exist is stored but leaves their visibility as the layout defines it.
     */
    private StatusReceipt statusReceipt = StatusReceipt.PREVIEW;
    /**
     * Stays non-null across view recreation, so initView reloads from disk only on the first pass
     * and otherwise keeps the cropped or rotated copy.
     */
    private Bitmap currentBitmap = null;
    private IOnClickImage iOnClickImage;

    public static ReceiptPreviewsFragment newInstances(String path) {
        ReceiptPreviewsFragment fragment = new ReceiptPreviewsFragment();
        Bundle bundle = new Bundle();
        // The key "Path" must match the one read in onCreate.
        bundle.putString("Path", path);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        pathOrigin = bundle.getString("Path");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_receipt, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    public StatusReceipt getStatusReceipt() {
        return statusReceipt;
    }

    /**
     * Needs no bound views, since changeView skips null ones.
     */
    public void setStatusReceipt(StatusReceipt status) {
        statusReceipt = status;
        changeView(status);
    }

    /**
     * Uses ivReceipt and cropImageView without null checks, so it requires onActivityCreated to
     * have run.
     */
    public void setPathOrigin(String path) {
        pathOrigin = path;
        // Decodes the file sized to the screen dimensions. If modifyOrientation throws
        // IOException, the decoded bitmap is kept without the orientation correction.
        currentBitmap = BitmapUtil.getBitmapFromPath(getActivity(), pathOrigin, SizeUtils.screenWidth(getActivity()), SizeUtils.screenHeight(getActivity()));
        try {
            currentBitmap = BitmapUtil.modifyOrientation(currentBitmap, pathOrigin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ivReceipt.setImageBitmap(currentBitmap);
        cropImageView.setImageBitmap(currentBitmap);
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    private void initView(View view) {
        ivReceipt = view.findViewById(R.id.fragment_preview_receipt_image);
        cropImageView = view.findViewById(R.id.fragment_preview_receipt_crop);

        if (currentBitmap == null) {
            currentBitmap = BitmapUtil.getBitmapFromPath(getActivity(), pathOrigin, SizeUtils.screenWidth(getActivity()), SizeUtils.screenHeight(getActivity()));
            try {
                currentBitmap = BitmapUtil.modifyOrientation(currentBitmap, pathOrigin);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ivReceipt.setImageBitmap(currentBitmap);
        cropImageView.setImageBitmap(currentBitmap);

        // Reads the listener field at tap time, so a listener set after the view is built is still
        // used.
        ivReceipt.setOnClickListener(v -> {
            if (iOnClickImage != null) {
                iOnClickImage.onClickImage(ivReceipt);
            }
        });
    }

    /**
     * CROP and any status other than PREVIEW both show the crop view and hide the preview.
     */
    private void changeView(StatusReceipt statusReceipt) {
        if (statusReceipt == StatusReceipt.PREVIEW) {
            if (ivReceipt != null) {
                ivReceipt.setVisibility(View.VISIBLE);
            }
            if (cropImageView != null) {
                cropImageView.setVisibility(View.GONE);
            }
        } else {
            if (ivReceipt != null) {
                ivReceipt.setVisibility(View.GONE);
            }
            if (cropImageView != null) {
                cropImageView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Function thực hiện sự kiện crop ảnh qua CropImageView
     */
    public void onPressCropImage() {
        try {
            // The callback swaps in the cropped bitmap and refreshes both views. Any exception
            // thrown by crop is passed to App.handleException rather than propagated.
            cropImageView.crop(bitmap -> {
                currentBitmap = bitmap;
                ivReceipt.setImageBitmap(currentBitmap);
                cropImageView.setImageBitmap(currentBitmap);
            }, true);
        } catch (Exception ex) {
            App.handleException(ex);
        }
    }

    /**
     * Function thực hiện sự kiện rotate left ảnh
     */
    public void onPressRotateLeft() {
        // Both views are refreshed here, so they keep showing the same rotated copy.
        currentBitmap = BitmapUtil.rotateBitmap(currentBitmap, -90.0F);
        if (cropImageView != null) {
            cropImageView.setImageBitmap(currentBitmap);
        }
        if (ivReceipt != null) {
            ivReceipt.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Function thực hiện sự kiện rotate right ảnh
     */
    public void onPressRotateRight() {
        // Rotates the current bitmap, which may already be cropped or rotated, so repeated presses
        // add up.
        currentBitmap = BitmapUtil.rotateBitmap(currentBitmap, 90.0F);
        if (cropImageView != null) {
            cropImageView.setImageBitmap(currentBitmap);
        }
        if (ivReceipt != null) {
            ivReceipt.setImageBitmap(currentBitmap);
        }
    }

    public void setOnClickImage(IOnClickImage iOnClickImage) {
        this.iOnClickImage = iOnClickImage;
    }

    public enum StatusReceipt {
        PREVIEW, CROP
    }

    /**
     * Receives the preview ImageView itself when it is tapped.
     */
    public interface IOnClickImage {
        void onClickImage(View v);
    }
}
