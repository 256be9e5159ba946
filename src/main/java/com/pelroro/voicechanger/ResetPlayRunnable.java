/*
 * Returns the play controls to idle on the UI thread after playback stops by itself. It sets
 * playReady, relabels the play button, enables the record button and refreshes the notification
 * label. It reuses lastNotifyAction, so the notification is reposted only if the last toggle asked
 * for it.
 */
package com.pelroro.voicechanger;

/**
 * 重置播放
 *
 */
class ResetPlayRunnable implements Runnable {

    final PlaybackStopListener owner;

    ResetPlayRunnable(PlaybackStopListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.playReady = true;
        owner.activity.playButton.setText(owner.activity.getString(R.string.play));
        owner.activity.recordButton.setEnabled(true);
        if (null != owner.activity.remoteViews) {
            owner.activity.remoteViews.setCharSequence(R.id.btn_action_play,
                    "setText", owner.activity.getString(R.string.play));
            owner.activity.updateNotification(owner.activity.lastNotifyAction);
        }
    }
}
