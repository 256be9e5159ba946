/*
 * Main screen of the voice changer: it records audio to files named by the current time, plays
 * back the last recording with pitch and tempo taken from seek bars, and lists saved .wav files
 * for sharing or deleting. Recording and playback toggle through recordReady and playReady, and
 * each one disables the other's button while it runs, so only one runs at a time. A play click can
 * be delayed by a countdown task on a shared Timer, or a tone can be played first. While the
 * activity is stopped, an ongoing notification with record and play buttons is shown; its clicks
 * arrive as broadcasts, and its labels are kept in step through remoteViews. Deletes go through
 * the voice store, whose callback rereads the recordings directory.
 */
package com.pelroro.voicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroro.database.VoiceStore;
import com.pelroro.database.VoiceStoreListener;
import com.pelroro.voicechanger.utils.AudioController;
import com.pelroro.voicechanger.utils.Logger;
import com.pelroro.voicechanger.utils.SoundTouchAgent;
import com.pelroro.voicechanger.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * 主活动
 *
 */
public class MainActivity extends Activity implements View.OnClickListener, VoiceStoreListener {

	/**
	 * Offset between seek bar progress and the signed value shown; pitch progress 0..40 maps to
	 * -20..20, so progress 20 means 0.
	 */
	static final int PITCH_DELTA = 20;
	/**
	 * Tempo offset; with a max of 100 the tempo bar spans -19..81, and progress 19 is shown as 0.
	 */
	static final int TEMPO_DELTA = 19;
	private static int COLOR_SELECTED = Color.rgb(0xFF, 0xB6, 0x00);
	private static int COLOR_NORMAL = Color.rgb(0x00, 0x00, 0x00);
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate and initViews.
	 */
	private static String KEY_VOICE_TYPE = "voice type";
	private static String KEY_VOICE_PITCH = "voice pitch";
	private static String KEY_VOICE_TEMPO = "voice tempo";
	private static String KEY_VOICE_PATH = "voice current path";
	private TextView styleText1, styleText2, styleText3, styleText4, styleText5,
			styleText6, selectedStyleText;
	Button playButton, recordButton;
	/**
	 * True when a new recording may start; false while recording.
	 */
	private boolean recordReady = true;
	/**
	 * True when playback may start; cleared while playing and set back by togglePlay or
	 * ResetPlayRunnable.
	 */
	boolean playReady = true;
	CheckBox countdownCheckBox, voiceCountdownCheckBox, playToBackgroundCheckBox;
    private CheckBox loopCheckBox;
	Spinner timerSpinner;
	SeekBar pitchSeekBar, tempoSeekBar; // 控制声音音调和语速的滑动条
	private SeekBar voiceTypeSeekBar; // 控制声音类型的滑动条
	TextView pitchText, tempoText; // 音调和语速数值TextView
	private Button shareButton; // 分享按钮
	/**
	 * Path of the last recording started, ending in .tmp; while null, play and sharing show a
	 * please-record toast instead.
	 */
	String recordPath = null; // 声音存储地址
	private BroadcastReceiver receiver; // 播放和录音监听器
	static String ACTION_PLAY = "play";
	static String ACTION_RECORD = "record";
    /**
     * 播放状态变化时是否刷新通知
     */
	boolean lastNotifyAction = false; 
	/**
	 * Views of the notification, created once in showNotification; null until the activity first
	 * stops, and the toggles skip label updates while it is null.
	 */
	RemoteViews remoteViews; 
	/**
	 * Replaced on every play click, because a java.util.TimerTask can be scheduled only once.
	 */
	CountdownTask countdownTask = null; // 计时任务
	/**
	 * Single timer thread shared by every countdown task.
	 */
	Timer timer = new Timer();
	/**
	 * Built once in showNotification and reused; posted and cancelled under the id R.id.btn_play.
	 */
	Notification notification; // 通知

	int playIndex = 0, recordIndex = 0;
	String[] voiceParams = new String[5];
	List<String> recordings; // 所有录音列表
	ArrayAdapter<String> recordingsAdapter;
	/**
	 * Set by ShareOptionListener when the processing share option is chosen.
	 */
	ProgressDialog progressDialog;
	/**
	 * Handler passed to AudioController for both recording and playback.
	 */
	MainHandler recordListener = new MainHandler(this); // 录音监听器

	/**
	 * Applies a preset voice style: highlights its label, moves the pitch and tempo bars to preset
	 * offsets, then passes the resulting parameters to AudioController. Moving a bar also fires
	 * that bar's own listener. Example: style 2 sets tempo progress 18 and pitch progress 17,
	 * shown as -1 and -3. Progress 7 matches no case, so only the parameters are sent again.
	 */
	void setVoiceStyle(int progress) {
		// 根据所选音色设置预设的音调和语速
		switch (progress) {
			case 1:
			case 0:
				selectedStyleText.setTextColor(COLOR_NORMAL);
				styleText1.setTextColor(COLOR_SELECTED);
				selectedStyleText = styleText1;
				// Moves the style bar off 0; the change re-enters this method through
				// StyleSeekListener with progress 1, which takes this same branch and leaves the
				// bar unchanged.
				voiceTypeSeekBar.setProgress(1);
				tempoSeekBar.setProgress(0 + TEMPO_DELTA);
				pitchSeekBar.setProgress(0 + PITCH_DELTA);
				break;
			case 2:
				selectedStyleText.setTextColor(COLOR_NORMAL);
				styleText2.setTextColor(COLOR_SELECTED);
				selectedStyleText = styleText2;
				tempoSeekBar.setProgress(0 - 1 + TEMPO_DELTA);
				pitchSeekBar.setProgress(0 - 3 + PITCH_DELTA);
				break;
			case 3:
				selectedStyleText.setTextColor(COLOR_NORMAL);
				styleText3.setTextColor(COLOR_SELECTED);
				selectedStyleText = styleText3;
				tempoSeekBar.setProgress(0 + TEMPO_DELTA);
				pitchSeekBar.setProgress(0 + 2 + PITCH_DELTA);
				break;
			case 4:
				selectedStyleText.setTextColor(COLOR_NORMAL);
				styleText4.setTextColor(COLOR_SELECTED);
				selectedStyleText = styleText4;
				tempoSeekBar.setProgress(0 + TEMPO_DELTA);
				pitchSeekBar.setProgress(0 + 5 + PITCH_DELTA);
				break;
			case 5:
				selectedStyleText.setTextColor(COLOR_NORMAL);
				styleText5.setTextColor(COLOR_SELECTED);
				selectedStyleText = styleText5;
				tempoSeekBar.setProgress(0 + TEMPO_DELTA);
				pitchSeekBar.setProgress(0 + 4 + PITCH_DELTA);
				break;
			case 6:
				selectedStyleText.setTextColor(COLOR_NORMAL);
				styleText6.setTextColor(COLOR_SELECTED);
				selectedStyleText = styleText6;
				tempoSeekBar.setProgress(0 - 4 + TEMPO_DELTA);
				pitchSeekBar.setProgress(0 - 1 + PITCH_DELTA);
				break;
		}
		// The parameters are parsed from the pitch and tempo TextViews, not from the bars, so they
		// follow whatever those texts show at this moment.
		AudioController.setPitch(getPitchParam());
		AudioController.setTempo(getTempoParam());
	}

	/**
	 * Finds every view, restores bar positions from the saved bundle or from defaults, and
	 * attaches listeners. Each bar gets its listener only after its first setProgress, so
	 * restoring a position does not fire style or parameter changes. Checkbox states and the
	 * countdown choice are read from the app's private shared preferences.
	 */
	private void initViews(Bundle savedInstanceState) {
		/**
		 * 音色标签
		 */
		styleText1 = (TextView) this.findViewById(R.id.txt_style1);
		styleText1.setTextColor(COLOR_SELECTED);
		styleText2 = (TextView) this.findViewById(R.id.txt_style2);
		styleText3 = (TextView) this.findViewById(R.id.txt_style3);
		styleText4 = (TextView) this.findViewById(R.id.txt_style4);
		styleText5 = (TextView) this.findViewById(R.id.txt_style5);
		styleText6 = (TextView) this.findViewById(R.id.txt_style6);
		selectedStyleText = styleText1;

		voiceTypeSeekBar = (SeekBar) findViewById(R.id.seekBar_voiceType);
		// Style bar range 0..7; setVoiceStyle decides what each position does.
		voiceTypeSeekBar.setMax(7);
        // 恢复设备Instance状态
		if (null != savedInstanceState) {
			voiceTypeSeekBar.setProgress(savedInstanceState.getInt(KEY_VOICE_TYPE));
		} else {
			voiceTypeSeekBar.setProgress(1);
		}
		voiceTypeSeekBar.setOnSeekBarChangeListener(new StyleSeekListener(this));

		pitchSeekBar = (SeekBar) findViewById(R.id.seekBar_voicePitch);
		pitchSeekBar.setMax(2 * PITCH_DELTA);
		if (null != savedInstanceState) {
			pitchSeekBar.setProgress(savedInstanceState.getInt(KEY_VOICE_PITCH));
		} else {
			pitchSeekBar.setProgress(0 + PITCH_DELTA);
		}
		pitchSeekBar.setOnSeekBarChangeListener(new PitchSeekListener(this));

		tempoSeekBar = (SeekBar) findViewById(R.id.seekBar_voiceTempo);
		tempoSeekBar.setMax(100);
		if (null != savedInstanceState) {
			tempoSeekBar.setProgress(savedInstanceState.getInt(KEY_VOICE_TEMPO));
		} else {
			tempoSeekBar.setProgress(0 + TEMPO_DELTA);
		}
		tempoSeekBar.setOnSeekBarChangeListener(new TempoSeekListener(this));

		pitchText = (TextView) findViewById(R.id.txt_voicePitch);
		// Shows the signed value, e.g. progress 23 becomes 3; getPitchParam later parses this
		// text.
		pitchText.setText("" + (pitchSeekBar.getProgress() - PITCH_DELTA));

		tempoText = (TextView) findViewById(R.id.txt_voiceTempo);
		tempoText.setText("" + (tempoSeekBar.getProgress() - TEMPO_DELTA));

		recordButton = (Button) findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);

		playButton = (Button) findViewById(R.id.btn_play);
		playButton.setOnClickListener(this);

		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		countdownCheckBox = (CheckBox) findViewById(R.id.ckb_open_shutcount);
		countdownCheckBox.setChecked(getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getBoolean("is_countdown_opened", false));
		countdownCheckBox
				.setOnCheckedChangeListener(new CountdownSwitchListener(this));

		voiceCountdownCheckBox = (CheckBox) findViewById(R.id.ckb_open_voice_shutcount);
		voiceCountdownCheckBox.setChecked(getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getBoolean("is_voice_countdown_opened", false));
		voiceCountdownCheckBox
				.setOnCheckedChangeListener(new VoiceCountdownSwitchListener(this));

		playToBackgroundCheckBox = (CheckBox) findViewById(R.id.ckb_open_play_to_background);
		playToBackgroundCheckBox.setChecked(getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getBoolean("is_play_to_background_opened", false));
		playToBackgroundCheckBox
				.setOnCheckedChangeListener(new PlayToBackgroundSwitchListener(this));

        loopCheckBox = (CheckBox)findViewById(R.id.ckb_open_loop);
        loopCheckBox.setChecked(getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE).getBoolean("is_loop_opened", false));
        loopCheckBox.setOnCheckedChangeListener(new LoopSwitchListener(this));

		timerSpinner = (Spinner) findViewById(R.id.spn_timer);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.count_down_time));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timerSpinner.setAdapter(adapter);
		timerSpinner.setOnItemSelectedListener(new CountdownTimeSelectListener(this));
		// The stored countdown_time is 1-based while spinner positions are 0-based; the default of
		// 1 selects position 0.
		timerSpinner.setSelection(getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getInt("countdown_time", 1) - 1);

		// The adapter is built on this list, so onVoicesChanged changes it in place and then
		// notifies the adapter.
		recordings = new ArrayList<String>();
		ListView recordingsList = (ListView) findViewById(R.id.list_recordings);
		recordingsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, recordings);
		recordingsList.setAdapter(recordingsAdapter);
		registerForContextMenu(recordingsList);
		// Relies on StoragePaths.appContext, which onCreate sets before calling this method.
		// Registering this activity makes every store delete reload the list.
		VoiceStore.getInstance(StoragePaths.appContext).addListener(this);
		// Fills the recordings list for the first time.
		onVoicesChanged();
	}

	/*
	 * 重新读取录音列表
	 */
	@Override
	public void onVoicesChanged() {
		recordings.clear();
		String[] names = new File(StoragePaths.originalDir).list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(".wav"))
					recordings.add(name);
			}
			Collections.sort(recordings);
		}
		recordingsAdapter.notifyDataSetChanged();
	}

	/*
	 * 更新activity的通知栏
	 */
	void updateNotification(boolean flag) {
		Logger.debug(MainActivity.class, "updateNotification isAction = " + flag);
		NotificationManager nmg = (NotificationManager) this.getSystemService(
				Context.NOTIFICATION_SERVICE); 
		if (null != notification) {
			notification.contentView = remoteViews; 
			if (flag) {
				nmg.notify(R.id.btn_play, notification);
			}
		}
	}

	/**
	 * Starts or stops playback of recordPath, depending on playReady. Starting needs mounted
	 * storage and a recording. On any failure the record button is enabled again, because the play
	 * click disabled it. On success the button and notification labels switch to stop. flag is
	 * saved in lastNotifyAction, so a later stop that playback reports by itself reposts the
	 * notification the same way.
	 */
	final void togglePlay(boolean flag) {

		lastNotifyAction = flag;
		/**
		 * playReady:是否可以播放 
		 */
		if (playReady) { 
			if (!isSdCardMounted()) { 
				Toast.makeText(MainActivity.this,
                        this.getString(R.string.sdcard_not_found),
                        Toast.LENGTH_LONG).show();
				recordButton.setEnabled(true);
			} else if (recordPath == null) {
				Toast.makeText(MainActivity.this,
						this.getString(R.string.please_record),
						Toast.LENGTH_SHORT).show();
				recordButton.setEnabled(true);
			} else {
                boolean loop = loopCheckBox.isChecked();
				// Playback uses the current loop setting, the tempo and pitch strings, and a
				// PlaybackStopListener that resets the controls when playback ends on its own.
				if (AudioController.startPcmPlayback(recordPath,
				        loop,
                        recordListener,
                        new PlaybackStopListener(this),
                        getTempoParam(),
                        getPitchParam())) {
					playReady = false;
					playButton.setText(this.getString(R.string.stop));
					if (null != remoteViews) {
						remoteViews.setCharSequence(R.id.btn_action_play,
								"setText", this.getString(R.string.stop));
						updateNotification(flag);
					}
				} else {
					recordButton.setEnabled(true);
					Toast.makeText(MainActivity.this,
							this.getString(R.string.audio_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		} else {
            AudioController.stopPcmPlayback();
			playReady = true;
			playButton.setText(this.getString(R.string.play));
			recordButton.setEnabled(true);
			if (null != remoteViews) {
				remoteViews.setCharSequence(R.id.btn_action_play, "setText",
						this.getString(R.string.play));
				updateNotification(flag);
			}
		}
	}

	/**
	 * Starts a new recording or stops the current one, depending on recordReady. Starting makes
	 * sure both storage directories exist and stops any resource sound still playing. It names the
	 * file from the current time: originalDir, then the date, a dash, an hour_minute_second stamp
	 * and .tmp. recordPath is replaced and the play button disabled only after startRecording
	 * succeeds.
	 */
	final void toggleRecord(boolean flag) {
		if (recordReady) {
		    // 录音
			if (!isSdCardMounted()) { 
				Toast.makeText(MainActivity.this,
						this.getString(R.string.sdcard_not_found),
						Toast.LENGTH_LONG).show();

			} else {
				File dir = new File(StoragePaths.originalDir);
				if (!dir.exists())
					dir.mkdirs();
				dir = new File(StoragePaths.effectDir);
				if (!dir.exists())
					dir.mkdirs();
				// Stops any resource sound, such as the tone started from onClick, before
				// recording begins.
				AudioController.stopPlayResource();
				long time = System.currentTimeMillis();

				String timeStr = StoragePaths.originalDir
						+ DateFormat.format("yyyy-MM-dd", time) + "-"
						+ DateFormat.format("kk_mm_ss", time) + ".tmp";
				if (AudioController.startRecording(timeStr, recordListener)) {
					recordReady = false;
					recordButton.setText(this.getString(R.string.stop));
					if (null != remoteViews) {
						String stopString = this.getString(R.string.stop);
						Logger.debug(MainActivity.class,
								"contentview != null record clicked set stop");
						remoteViews.setCharSequence(R.id.btn_action_record,
								"setText", stopString);
						updateNotification(flag);
					}
					playButton.setEnabled(false);
					recordPath = timeStr;
				} else {
					Toast.makeText(MainActivity.this,
							this.getString(R.string.audio_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
		    // 停止录音
			Logger.debug(MainActivity.class, "stop record Begin");
			AudioController.stopRecording();
			Logger.debug(MainActivity.class, "stop record End");
			// Rereads the directory so that files written by the finished recording appear in the
			// list.
			onVoicesChanged();
			recordReady = true;
			recordButton.setText(this.getString(R.string.record));
			if (null != remoteViews) {
				remoteViews.setCharSequence(R.id.btn_action_record, "setText",
						this.getString(R.string.record));
				updateNotification(flag);
			}
			playButton.setEnabled(true);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only storage is treated like missing storage.
	 */
	final boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Parses the signed tempo in tempoText and multiplies it by 5 into the string AudioController
	 * takes, e.g. text -1 gives "-5". Text that does not parse counts as 0.
	 */
	final String getTempoParam() {
		int temp = 0;
		try {
			temp = Integer.parseInt(tempoText.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return "" + (temp * 5); 
	}

	/**
	 * Same as the tempo, but with a factor of 3 for pitch, e.g. text 5 gives "15".
	 */
	final String getPitchParam() {
		int temp = 0;
		try {
			temp = Integer.parseInt(pitchText.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return "" + (temp * 3); 
	}

	/**
	 * Lists the share options from R.array.share_for; ShareOptionListener handles the chosen
	 * index.
	 */
	private void showShareDialog() {
		Logger.debug(MainActivity.class, "onShareClicked");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setItems(getResources().getStringArray(R.array.share_for),
                new ShareOptionListener(this));
		builder.setNegativeButton(this.getString(R.string.cancel),
                new DismissDialogListener(this));
		builder.show();
	}

	/**
	 * Removes the ongoing notification, which was posted under the same id in showNotification.
	 */
	public void cancelNotification() {
		NotificationManager nmg = (NotificationManager) this.getSystemService(
				Context.NOTIFICATION_SERVICE); 
		nmg.cancel(R.id.btn_play); 
	}

	/**
	 * Sends an ACTION_SEND chooser with a fixed subject and content as its text. A null or empty
	 * path sends plain text only; an existing regular file is attached as an audio stream through
	 * a file URI. A path that names no file sets neither a type nor a stream.
	 */
	public void shareAudio(String content, String path) {
		Intent it = new Intent(android.content.Intent.ACTION_SEND);
		if (path == null || path.equals("")) {
			it.setType("text/plain");
		} else {
			File file = new File(path);
			if (file != null && file.exists() && file.isFile()) {
				it.setType("audio/*");
				Uri uri = Uri.fromFile(file);
				it.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			}
		}
		it.putExtra(android.content.Intent.EXTRA_SUBJECT,
				this.getString(R.string.share));
		it.putExtra(android.content.Intent.EXTRA_TEXT , content);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(it, getTitle()));
	}

	/**
	 * Builds the notification once and posts it under id R.id.btn_play. Its record and play
	 * buttons send ACTION_RECORD and ACTION_PLAY broadcasts to the receiver registered in
	 * onCreate, and tapping its body returns to this activity.
	 */
	public void showNotification() {
		NotificationManager nmg = (NotificationManager) this.getSystemService(
				Context.NOTIFICATION_SERVICE); 
		if (null == notification) { 
			notification = new Notification(R.drawable.ic_launcher,
					this.getString(R.string.app_name), System.currentTimeMillis());
			remoteViews = new RemoteViews(this.getPackageName(),
					R.layout.notification); 
			Intent recordIntent = new Intent(ACTION_RECORD); 
			PendingIntent recordPending = PendingIntent.getBroadcast(this, 0,
					recordIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_action_record,
					recordPending);
			Intent playIntent = new Intent(ACTION_PLAY);
			// Both broadcasts use request code 0; they stay separate PendingIntents because their
			// actions differ.
			PendingIntent playPending = PendingIntent.getBroadcast(this, 0,
					playIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_action_play,
					playPending);
			Intent it = new Intent(this, MainActivity.class);
			// SINGLE_TOP reuses the existing activity when it is already on top instead of
			// stacking a new copy.
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, it, 0);

			notification.contentView = remoteViews;
			notification.contentIntent = pIntent;
			// Ongoing, so the user cannot swipe it away; onStart cancels it explicitly.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}

		nmg.notify(R.id.btn_play, notification);
	}

	/**
	 * A play click goes through a new CountdownTask instead of calling togglePlay directly. When
	 * idle, the record button is disabled first. Then either the busytone plays, with
	 * PlaybackCompletionListener handling its end, or the task is scheduled after the chosen
	 * countdown. For example, spinner position 2 waits 3000 ms, and 0 ms is used when the
	 * countdown is off. While playing, the task is scheduled at once.
	 */
	@Override
	public void onClick(View v) {
		if (v == playButton) {
			if (recordPath == null) {
				Toast.makeText(MainActivity.this,
						this.getString(R.string.please_record),
						Toast.LENGTH_SHORT).show();
			} else {
				// Cancelling drops a countdown that is still pending, so at most one stays queued.
				if (null != countdownTask) {
					countdownTask.cancel();
					countdownTask = null;
				}
				countdownTask = new CountdownTask(this, false);
				if (playReady) {
					recordButton.setEnabled(false);
					if (voiceCountdownCheckBox.isChecked()) {
						AudioController.playResource(R.raw.busytone,
                            false,
								new PlaybackCompletionListener(this));
					} else {
						timer.schedule(countdownTask,
                                countdownCheckBox.isChecked() ? (1 + timerSpinner
                                        .getSelectedItemPosition()) * 1000 : 0);
					}
					if (playToBackgroundCheckBox.isChecked()) {
						// Sends the whole task to the background right after the play request,
						// which leads to onStop and the notification.
						this.moveTaskToBack(true);
					}
				} else {
					timer.schedule(countdownTask, 0);
				}
			}
		} else if (v == recordButton) {
			toggleRecord(false);
		} else if (v == shareButton) {
			showShareDialog();
		}
	}

	/**
	 * Item ids 0, 1 and 2 select share, delete and delete all in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, R.string.share);
		menu.add(0, 1, 1, R.string.delete);
		menu.add(0, 2, 2, R.string.delete_all);
	}

	/**
	 * info.position indexes recordings, the list the adapter shows, so each name maps to a file in
	 * originalDir. A single delete removes the file and then the store row with that name, and the
	 * store's callback reloads the list; a missing file only shows a toast. Delete all removes
	 * every listed file and reports missing ones. It then clears the table, which reloads the list
	 * once.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = info.position;
		switch (item.getItemId()) {
		case 0:
			shareAudio("hello", StoragePaths.originalDir
					+ recordings.get(index)); 
			break;
		case 1: 
			File file = new File(StoragePaths.originalDir
					+ recordings.get(index));
			if (file.exists()) {
				file.delete(); 
				VoiceStore.getInstance(StoragePaths.appContext).deleteVoice(
                        recordings.get(index));
			} else {
				Toast.makeText(this, String.format(getString(R.string.file_not_exists),
										StoragePaths.originalDir
												+ recordings.get(index)),
								Toast.LENGTH_SHORT).show(); 
			}
			break;
		case 2: 
			for (int i = 0; i < recordings.size(); i++) {
				file = new File(StoragePaths.originalDir
						+ recordings.get(i));
				if (file.exists()) {
					file.delete(); 
				} else {
					Toast.makeText(MainActivity.this,
							String.format(this.getString(R.string.file_not_exists),
                                    StoragePaths.originalDir
											+ recordings.get(i)),
							Toast.LENGTH_SHORT).show();
				}
			}
			VoiceStore.getInstance(StoragePaths.appContext).deleteAll();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Order matters here: the application context must be in StoragePaths before initViews asks
	 * VoiceStore for its instance, and recordPath is restored before any click can use it. The
	 * receiver for notification broadcasts is registered with a package-scoped permission, so only
	 * senders holding that permission reach it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		StoragePaths.appContext = this.getApplicationContext();
		if (isSdCardMounted()) {
			File dir = new File(StoragePaths.originalDir);
			if (!dir.exists())
				dir.mkdirs();
			dir = new File(StoragePaths.effectDir);
			if (!dir.exists())
				dir.mkdirs();
		} else {
			Toast.makeText(MainActivity.this,
					this.getString(R.string.sdcard_not_found),
					Toast.LENGTH_LONG).show();
		}
		if (savedInstanceState != null) {
			recordPath = savedInstanceState.getString(KEY_VOICE_PATH);
		}
		initViews(savedInstanceState);
		receiver = new PlayRecordReceiver(this);
		IntentFilter playFilter = new IntentFilter(ACTION_PLAY);
		playFilter.addAction(ACTION_RECORD);
		registerReceiver(receiver, playFilter, getPackageName() + ".permission.PLAY_RECORD", null);
		Logger.debug(MainActivity.class, "SoundTouch : "
				+ SoundTouchAgent.getInstance().getVersion());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		Logger.debug(MainActivity.class, "onDestroy");
	}

	/**
	 * Back moves the task to the background instead of finishing the activity, so the activity is
	 * kept and onStop posts the notification.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.moveTaskToBack(true);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Exit asks for confirmation, with ExitDialogListener handling OK; the how-to item opens
	 * SettingActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_exit) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.quit);
			builder.setPositiveButton(R.string.ok, new ExitDialogListener(this));
			builder.setNeutralButton(R.string.no, new DismissListener(this));
			builder.show();
		} else if (item.getItemId() == R.id.action_howto) {
			Intent intent = new Intent(this, SettingActivity.class);
			this.startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves raw bar progress values rather than the signed text, so initViews can restore them
	 * directly with setProgress.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_VOICE_TYPE, voiceTypeSeekBar.getProgress());
		outState.putInt(KEY_VOICE_PITCH, pitchSeekBar.getProgress());
		outState.putInt(KEY_VOICE_TEMPO, tempoSeekBar.getProgress());
		outState.putString(KEY_VOICE_PATH, recordPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Logger.debug(MainActivity.class, "onStart");
		// The notification is hidden while the activity is visible and shown again from onStop.
		cancelNotification();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug(MainActivity.class, "onStop");
		showNotification();
		super.onStop();
	}
}
