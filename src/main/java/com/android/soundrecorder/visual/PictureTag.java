/*
 * Holds the picture part of a tag: a file path in mContent, captured through the camera app, shown
 * in a row's image view and scaled down for thumbnails. doActualWork is the entry point: with no
 * picture it calls takePicture, otherwise it shows a dialog whose listener takes a new picture,
 * opens the current one in a viewer, or removes it. init records the starting picture, and the
 * remove choice parks the old path in mTempContent, so reset can bring back the start while delete
 * erases the parked file. deleteEmptyPicFile undoes a capture that left a file of zero length.
 */
package com.android.soundrecorder.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.MediaScanHelper;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class PictureTag extends RecorderTag {
    private static final String TAG = "PictureTag";
    /**
     * Set true just before the camera is launched; it changes only through setTakingPicture.
     */
    private boolean mIsTakingPicture;
    /**
     * Path of the copy made when the tag is saved, set from outside through setCopyPicPath.
     */
    private String mCopyPicPath = null;
    private HwImageView mImageView = null;
    /**
     * Recording path passed to doActualWork; when it is not null, the new picture file is derived
     * from it.
     */
    private String mFilePath = null;
    /**
     * Path taken off the tag by the remove choice, held until delete erases its file or init or
     * reset forget it.
     */
    private String mTempContent = null;
    private String mOriginalContent = null;
    private boolean mIsDeleted = false;
    private AlertDialog mAlertDialog = null;
    /**
     * The index follows the order of picture_tag_choices: 0 takes a new picture, 1 opens the
     * current one, 2 removes it. The context is read from the weak reference on each click, so
     * nothing happens once it has been collected.
     */
    private DialogInterface.OnClickListener mDialogInterface = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context = PictureTag.this.mContextWrapper.get();
            if (context == null) {
                return;
            }
            if (which == 0) {
                PictureTag.this.takePicture(context);
                SoundRecorderReporter.reportEvent(37);
                return;
            }
            if (which == 1) {
                // Scan the picture first so a content uri is available for the viewer
                MediaScanHelper.create(AppUtils.getApp()).scanFile(PictureTag.this.getContent(), "image/*", (path, uri) -> {
                    if (uri == null) {
                        HwLog.warn(PictureTag.TAG, "onScanCompleted: uri is null");
                        return;
                    }
                    // Runs when the scan finishes and asks for an app that views images, passing
                    // it the scanned uri.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "image/*");
                    ActivityUtils.startActivity(context, intent);
                });
                SoundRecorderReporter.reportEvent(38);
            } else if (which == 2) {
                PictureTag.this.setDeleted(true);
                // The path is only parked, not deleted, so reset can still undo the removal until
                // delete is called.
                PictureTag.this.mTempContent = PictureTag.this.mContent;
                PictureTag.this.mContent = null;
                if (PictureTag.this.mImageView != null) {
                    PictureTag.this.mImageView.setImageResource(R.drawable.ic_public_camera);
                }
                SoundRecorderReporter.reportEvent(39);
            }
        }
    };

    PictureTag(Context context) {
        super(context, 2);
    }

    public void setTakingPicture(boolean takingPicture) {
        this.mIsTakingPicture = takingPicture;
    }

    private boolean takePicture(Context context) {
        // startActivityForResult needs an Activity; any other context gives false without touching
        // state.
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            try {
                HwLog.debug(TAG, "Now taking picture");
                File pictureFile = null;
                if (this.mFilePath != null) {
                    pictureFile = VisualRecorderUtils.getPictureFile(this.mFilePath);
                } else {
                    pictureFile = VisualRecorderUtils.getPictureFile();
                }
                if (pictureFile == null) {
                    return false;
                }
                setTakingPicture(true);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes through this content uri; getUriForFile throws
                // IllegalArgumentException when the file lies outside the provider's configured
                // paths, and that is caught below.
                Uri pictureUri = FileProvider.getUriForFile(context, "com.android.soundrecorder.files", pictureFile);
                intent.putExtra("output", pictureUri);
                intent.putExtra("thirdapp_need_mute", true);
                // Content points at the file before the camera has written it; deleteEmptyPicFile
                // later checks whether the file was left with zero length.
                setContent(pictureFile.getAbsolutePath());
                ((Activity) context).startActivityForResult(intent, 1);
                return true;
            } catch (ActivityNotFoundException e) {
                HwLog.error(TAG, "ActivityNotFoundException :");
                return false;
            }
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error(TAG, "get file uri error");
            return false;
        } catch (Exception e) {
            HwLog.error(TAG, "unknown exception");
            return false;
        }
    }

    public void stopActualWork() {
        Dialog dialog = this.mAlertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.mAlertDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        Dialog dialog = this.mAlertDialog;
        return dialog != null && dialog.isShowing();
    }

    public void initTempContent() {
        this.mTempContent = null;
    }

    public void setDeleted(boolean deleted) {
        this.mIsDeleted = deleted;
    }

    public void setContext(Context context) {
        this.mContextWrapper = new WeakReference<>(context);
    }

    public boolean isTakingPicture() {
        return this.mIsTakingPicture;
    }

    public boolean isDeleted() {
        return this.mIsDeleted;
    }

    /**
     * Keeps the picture the rename dialog opens with, so that reset can bring it back.
     */
    public void init() {
        this.mOriginalContent = this.mContent;
        this.mIsDeleted = false;
        initTempContent();
    }

    public void reset() {
        this.mContent = this.mOriginalContent;
        this.mIsDeleted = false;
        initTempContent();
    }

    /**
     * Deletes for good the picture that the remove choice took off the tag.
     */
    public void delete() {
        VisualRecorderUtils.deleteImageFile(this.mTempContent);
        initTempContent();
    }

    /**
     * After a capture that wrote nothing, deletes the empty file and goes back to the picture
     * before it.
     */
    public void deleteEmptyPicFile() {
        // Only a zero-length file counts; a missing file also reports length 0 and is handled the
        // same way.
        if (this.mContent != null && new File(this.mContent).length() == 0) {
            VisualRecorderUtils.deleteImageFile(this.mContent);
            this.mContent = this.mOriginalContent;
        }
    }

    /**
     * Without a picture the camera starts at once; with one, the dialog offers to take a new one,
     * view it or remove it.
     */
    public void doActualWork(HwImageView imageView, String filePath) {
        this.mImageView = imageView;
        this.mFilePath = filePath;
        Context context = this.mContextWrapper.get();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(this.mContent)) {
            takePicture(context);
            return;
        }
        // The dialog is kept in a field so that stopActualWork and isDialogShowing can reach it.
        this.mAlertDialog = new AlertDialog.Builder(context)
                .setItems(R.array.picture_tag_choices, this.mDialogInterface).create();
        this.mAlertDialog.show();
    }

    /**
     * The picture scaled down by powers of two until its longer side is at most maxSide pixels
     * (0: the size of a tag row's photo), or null when the file holds no image.
     */
    public Bitmap buildThumbnail(int maxSide) {
        if (TextUtils.isEmpty(this.mContent)) {
            return null;
        }
        // A maxSide of 0 or below falls back to the record_tag_height dimension.
        int side = maxSide > 0 ? maxSide
                : AppUtils.getResources().getDimensionPixelSize(R.dimen.record_tag_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.mContent, options);
        options.inSampleSize = 1;
        // Example: for 4000x3000 with side 200, the size doubles from 1 through 2, 4, 8 and 16 to
        // 32, because 4000 > 3200 but not > 6400, so the decode is about 125x94. If the file
        // cannot be decoded, the bounds stay -1, the loop never runs and the second decode returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) > side * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(this.mContent, options);
    }

    public String getCopyPicPath() {
        return this.mCopyPicPath;
    }

    public void setCopyPicPath(String copyPicPath) {
        this.mCopyPicPath = copyPicPath;
    }
}
