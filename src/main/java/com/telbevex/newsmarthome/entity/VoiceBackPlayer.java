/*
 * Wraps one speech synthesizer player built from an app id and a context. The setters forward
 * voice, volume, speed and background sound to the current player, and playVoice speaks each text
 * on a new thread. setAppid swaps in a player built for the new id.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;

import com.iflytek.speech.SynthesizerPlayer;

/**
 * 
 * @ClassName: VoiceBackPlayer
 * @Description: 语音背景控制类
 * 
 */

public class VoiceBackPlayer {

	private SynthesizerPlayer player;
	private String appid;
	private Context context;

	public VoiceBackPlayer(String appid, Context context) {
		super();
		this.appid = appid;
		this.context = context;
		player = SynthesizerPlayer.createSynthesizerPlayer(context, appid);
	}

	public void setVoiceName(String voiceName) {
		player.setVoiceName(voiceName);
	}

	public void setVolume(int volume) {
		player.setVolume(volume);
	}

	public void setVoiceSpeed(int voiceSpeed) {
		player.setSpeed(voiceSpeed);
	}

	public void setBackgroundSound(String backgroundSound) {
		player.setBackgroundSound(backgroundSound);
	}

	/**
	 * Destroys the player object and replaces it. Voice, volume, speed and background sound were
	 * set on the old instance, so apply them again, for example with reInitPlayer.
	 */
	public void setAppid(String appid) {
		this.appid = appid;
		player.Destory();
		resumePlayer();
	}

	/**
	 * Returns at once; synchronized covers only starting the thread, and each call gets its own
	 * thread.
	 */
	public synchronized void playVoice(String msg) {

		new PlayVoiceThread(msg).start();

	}

	/**
	 * Builds a player from the current appid and context and replaces the field; setAppid destroys
	 * the old player first.
	 */
	private void resumePlayer() {
		player = SynthesizerPlayer.createSynthesizerPlayer(context, appid);
	}

	/**
	 * Applies all four settings in one call, e.g. after setAppid has replaced the player.
	 */
	public void reInitPlayer(String music, int volume, int speed,
			String voiceRole) {
		player.setVoiceName(voiceRole);
		player.setVolume(volume);
		player.setBackgroundSound(music);
		player.setSpeed(speed);
	}

	public boolean destroryPlayer() {
		// Returns the SDK's result of destroying the current player; the field still refers to
		// that player afterwards.
		return player.Destory();
	}

	class PlayVoiceThread extends Thread {
		private String playMsg;

		public PlayVoiceThread(String msg) {
			this.playMsg = msg;
		}

		@Override
		public void run() {

			// Reads player when the thread runs, so a player swapped in by setAppid in the
			// meantime is the one used.
			player.playText(playMsg, null, null);

			super.run();
		}

	}

}
