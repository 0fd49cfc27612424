/*
 * Shows a popup with a seek bar, a number and an icon for the music stream volume, and dismisses
 * itself 3.5 seconds after the last change. The owner loads the current and maximum level through
 * setVolumeLevel and forwards hardware volume keys to adjustVolumeByKey. Every user-driven change,
 * from a key, the seek bar or a tap on the icon or number, updates the three views, calls the
 * VolumeListener, writes STREAM_MUSIC through AudioManager and restarts the hide timer.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import in.krosbits.android.widgets.SmartImageView;
import in.krosbits.android.widgets.SmartTextView;

public class VolumePopup extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	SmartImageView volumeIcon;
	SmartTextView  volumeText;

	AppCompatSeekBar seekBar;

	Context context;

	/**
	 * Posts to the looper of the thread that builds the popup; scheduleHide and cancelHide share
	 * one runnable, so at most one dismiss is pending.
	 */
	Handler  handler = new Handler();
	Runnable hideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			VolumePopup.this.dismiss();
		}
	};
	/**
	 * Stays 0 until setVolumeLevel runs, so a volume-up key before then clamps the level to 0.
	 */
	int maxVolume;

	AudioManager  audioManager;
	VolumeListener listener;


	interface VolumeListener
	{
		void onVolumeChanged(int volume);
	}

	public VolumePopup(Context context, AudioManager audioManager, VolumeListener listener)
	{
		super(context);
		this.context = context;
		this.audioManager = audioManager;
		this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.volume_popup, null);
		seekBar = (AppCompatSeekBar) view.findViewById(R.id.sb_volume);
		volumeText = (SmartTextView) view.findViewById(R.id.tv_volume);
		volumeIcon = (SmartImageView) view.findViewById(R.id.iv_volume);
		seekBar.setOnSeekBarChangeListener(this);
		volumeIcon.setOnClickListener(this);
		volumeText.setOnClickListener(this);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(view);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
		if (Build.VERSION.SDK_INT >= 21)
			setElevation(context.getResources().getDimension(R.dimen.dp10));
	}

	void scheduleHide()
	{
		cancelHide();
		handler.postDelayed(hideRunnable, 3500);
	}

	/**
	 * Moves the level one step from the seek bar's position, clamped to 0..maxVolume: with
	 * maxVolume 15 and progress 15, a volume-up stays at 15. Any other key code keeps the level
	 * but still rewrites it and restarts the timer.
	 */
	public void adjustVolumeByKey(int key)
	{
		int volume = seekBar.getProgress();
		if (key == KeyEvent.KEYCODE_VOLUME_UP)
		{
			volume++;
			if (volume > maxVolume) volume = maxVolume;
		}
		else if (key == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			volume--;
			if (volume < 0) volume = 0;
		}
		seekBar.setProgress(volume);
		volumeText.setText(volume + "");
		volumeIcon.setImageResource(Utils.getVolumeIconRes(volume, maxVolume));
		listener.onVolumeChanged(volume);
		// Flag 0 sets the stream without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		scheduleHide();
	}

	/**
	 * Only refreshes the views: setProgress from code reports fromUser false, so onProgressChanged
	 * neither calls the listener nor writes the stream.
	 */
	public void setVolumeLevel(int volume, int maxVolume)
	{
		this.maxVolume = maxVolume;
		seekBar.setMax(maxVolume);
		// reset before setting the new level
		seekBar.setProgress(0);
		seekBar.setProgress(volume);
		volumeText.setText(volume + "");
		volumeIcon.setImageResource(Utils.getVolumeIconRes(volume, maxVolume));
	}

	void cancelHide()
	{
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.iv_volume:
			case R.id.tv_volume:
				// mute
				listener.onVolumeChanged(0);
				seekBar.setProgress(0);
				volumeText.setText("0");
				volumeIcon.setImageResource(Utils.getVolumeIconRes(0, maxVolume));
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				scheduleHide();
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			listener.onVolumeChanged(progress);
			volumeText.setText(progress + "");
			volumeIcon.setImageResource(Utils.getVolumeIconRes(progress, maxVolume));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			scheduleHide();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}
}
