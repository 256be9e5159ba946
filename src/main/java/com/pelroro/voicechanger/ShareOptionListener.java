/*
 * Handles the share dialog choice by index: 0 shares text only, 1 shares the current recording's
 * .wav file, and 2 processes the recording on a background thread behind a modal spinner. Options
 * 1 and 2 need mounted storage and an existing recording; otherwise they show a toast. Any other
 * index does nothing.
 */
package com.pelroro.voicechanger;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

class ShareOptionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShareOptionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.shareAudio(activity.getString(R.string.share_to_folks), null);
        } else if (which == 1) {
            if (!activity.isSdCardMounted()) {
                Toast.makeText(activity, activity.getString(R.string.sdcard_not_found), Toast.LENGTH_LONG)
                        .show();
            } else {
                if (activity.recordPath != null) {
                    // Replaces every "tmp" in the path with "wav", e.g. name.tmp becomes name.wav;
                    // shareAudio attaches the file only if it exists.
                    String tempPath = activity.recordPath.replace("tmp", "wav");
                    activity.shareAudio(activity.getString(R.string.share_to_folks), tempPath);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_record),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (which == 2) {
            if (!activity.isSdCardMounted()) {
                Toast.makeText(activity, activity.getString(R.string.sdcard_not_found), Toast.LENGTH_LONG)
                        .show();
            } else {
                if (activity.recordPath != null) {
                    // 利用对话框显示分享进度
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    activity.progressDialog.setMessage(activity.getString(R.string.spend));
                    activity.progressDialog.setIndeterminate(false);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.show();
                    // Runs off the UI thread so the spinner keeps showing while processing runs.
                    new Thread(new VoiceProcessTask(this)).start();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.please_record),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
