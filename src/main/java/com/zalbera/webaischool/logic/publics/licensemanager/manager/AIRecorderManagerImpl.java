/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a WAV file on a dedicated thread, and
 * plays files back with one MediaPlayer at a time. stop only clears the Recording's volatile
 * running flag. The recording thread then releases the AudioRecord, rewrites the header with the
 * final size and calls onStopped.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.zalbera.service.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音器：从麦克风录音（16kHz、单声道、16位 PCM），写成 WAV 文件。录音在自己的线程中进行，
 * stop 之后录音线程补全文件头，最后回调 onStopped。
 */
public class AIRecorderManagerImpl {

	private static final String TAG = "AIRecorderManager";

	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int WAV_HEADER_SIZE = 44;

	/** 当前（或最近一次）录音 */
	private Recording recording;

	/** 回放用的播放器 */
	private MediaPlayer mediaPlayer;

	/**
	 * 录音回调，均在录音线程中调用。
	 */
	public static interface RecorderCallback {
		/** 已开始录音 */
		void onStarted();

		/** 录到一段数据，data 的前 size 个字节有效 */
		void onData(byte[] data, int size);

		/** 录音已结束，文件已写完 */
		void onStopped();
	}

	/**
	 * 开始录音。正在录音时不做任何事。
	 *
	 * @param wavPath 录音文件路径，已有的文件会被覆盖
	 * @param callback 录音回调，可为 null
	 */
	public synchronized void start(String wavPath, RecorderCallback callback) {
		// A second start while a thread is still recording is dropped, so only one recording
		// thread writes at a time.
		if (isRunning()) {
			Logger.w(TAG, "start ignored, recorder is running");
			return;
		}
		recording = new Recording(wavPath, callback);
		new Thread(recording, TAG).start();
	}

	/**
	 * 停止录音。录音线程结束后回调 onStopped。
	 */
	public synchronized void stop() {
		if (recording != null) {
			// Does not wait for the thread. It notices the flag after its current read returns, up
			// to about 100 ms of audio later.
			recording.running = false;
		}
	}

	/**
	 * 播放录音文件。
	 *
	 * @param path 文件路径
	 * @return 0 已开始播放，-1 播放失败
	 */
	public synchronized int playback(String path) {
		releasePlayer();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare is synchronous, so failures surface here, and the partly set-up player is
			// released before -1 is returned.
			player.prepare();
		} catch (Exception e) {
			Logger.e(TAG, "playback " + path + " failed.", e);
			player.release();
			return -1;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (AIRecorderManagerImpl.this) {
					// A completion from a player that has since been replaced is ignored, so it
					// cannot release the newer player.
					if (mediaPlayer == mp) {
						releasePlayer();
					}
				}
			}
		});
		mediaPlayer = player;
		player.start();
		return 0;
	}

	public synchronized boolean isRunning() {
		return recording != null && recording.running;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 一次录音：录音线程的工作。
	 */
	private static class Recording implements Runnable {
		private final String wavPath;
		private final RecorderCallback callback;
		/** 置为 false 时录音线程结束 */
		volatile boolean running = true;

		Recording(String wavPath, RecorderCallback callback) {
			this.wavPath = wavPath;
			this.callback = callback;
		}

		@Override
		public void run() {
			AudioRecord audioRecord = null;
			RandomAccessFile file = null;
			long dataSize = 0;
			try {
				File wavFile = new File(wavPath);
				if (wavFile.getParentFile() != null) {
					wavFile.getParentFile().mkdirs();
				}
				file = new RandomAccessFile(wavFile, "rw");
				// Truncates any earlier file, then writes a header with size 0 that the finally
				// block overwrites once the real size is known.
				file.setLength(0);
				file.write(wavHeader(0));

				int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// 每次读 100ms 的数据
				int bufferSize = Math.max(minBufferSize, SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8 / 10);
				// The internal buffer is twice the read size, so the device can keep capturing
				// while one chunk is being written to the file.
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					Logger.w(TAG, "AudioRecord is not initialized");
					// Returning here still runs the finally block, so the header is rewritten with
					// 0 bytes and onStopped is called, although onStarted never was.
					return;
				}
				audioRecord.startRecording();
				Logger.i(TAG, "record start " + wavPath, false);
				if (callback != null) {
					callback.onStarted();
				}

				byte[] buffer = new byte[bufferSize];
				while (running) {
					int size = audioRecord.read(buffer, 0, buffer.length);
					if (size < 0) {
						Logger.w(TAG, "AudioRecord.read error " + size);
						break;
					}
					if (size > 0) {
						file.write(buffer, 0, size);
						dataSize += size;
						if (callback != null) {
							// The buffer is reused on the next read, so a callback must copy the
							// first size bytes if it wants to keep them.
							callback.onData(buffer, size);
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "record " + wavPath + " failed.", e);
			} finally {
				if (audioRecord != null) {
					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
						// 没有开始录音
					}
					audioRecord.release();
				}
				if (file != null) {
					try {
						// Rewrites the header in place now that dataSize is known; one second of
						// audio gives 32000 data bytes.
						file.seek(0);
						file.write(wavHeader(dataSize));
					} catch (IOException e) {
						Logger.e(TAG, "write wav header failed.", e);
					}
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleared here too, so isRunning turns false even when the loop ended on an error
				// rather than through stop.
				running = false;
				Logger.i(TAG, "record stopped " + wavPath + " dataSize = " + dataSize, false);
				if (callback != null) {
					callback.onStopped();
				}
			}
		}
	}

	/**
	 * WAV（RIFF）文件头，数值为小端序。
	 *
	 * @param dataSize PCM 数据的字节数
	 */
	private static byte[] wavHeader(long dataSize) {
		int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
		int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
		byte[] header = new byte[WAV_HEADER_SIZE];
		putAscii(header, 0, "RIFF");
		// The RIFF size counts everything after its own first 8 bytes: for 32000 data bytes it is
		// 32000 + 44 - 8 = 32036.
		putInt(header, 4, (int) (dataSize + WAV_HEADER_SIZE - 8));
		putAscii(header, 8, "WAVE");
		putAscii(header, 12, "fmt ");
		putInt(header, 16, 16);
		putShort(header, 20, 1); // PCM
		putShort(header, 22, CHANNELS);
		putInt(header, 24, SAMPLE_RATE);
		putInt(header, 28, byteRate);
		putShort(header, 32, blockAlign);
		putShort(header, 34, BITS_PER_SAMPLE);
		putAscii(header, 36, "data");
		putInt(header, 40, (int) dataSize);
		return header;
	}

	private static void putAscii(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int offset, int v) {
		// Little-endian, lowest byte first: 16000 (0x3E80) is stored as 0x80, 0x3E, 0x00, 0x00.
		b[offset] = (byte) v;
		b[offset + 1] = (byte) (v >> 8);
		b[offset + 2] = (byte) (v >> 16);
		b[offset + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int offset, int v) {
		b[offset] = (byte) v;
		b[offset + 1] = (byte) (v >> 8);
	}
}
