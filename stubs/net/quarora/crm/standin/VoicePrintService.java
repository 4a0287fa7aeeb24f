/*
 * Stand-in for the speaker-verification (voice-print) service that util.isv.IsvUtil drives, which
 * can't be had. It listens to one reading at a time from the microphone (Android's AudioRecord),
 * reduces it to a small voice-print (the average spectrum of the voiced frames in a few bands, on a
 * log scale, level removed), keeps an account's voice-print in shared preferences, and checks a
 * later reading against it by distance. A crude measure, not a real speaker model: enough to tell
 * clearly different voices apart.
 */
package net.quarora.crm.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class VoicePrintService {

	/** Answers of one reading, on the main thread. */
	public interface ReadingListener {
		/** Recording has started: the user reads now. */
		void onSpeechStart();

		/** Recording has ended; the reading is being worked out. */
		void onSpeechEnd();

		void onReading(Reading reading);

		void onError(String message);
	}

	/** One reading, as a voice-print. */
	public static class Reading {
		private final float[] bands;

		private Reading(float[] bands) {
			this.bands = bands;
		}
	}

	private static final int SAMPLE_RATE = 16000;
	private static final int READING_SAMPLES = SAMPLE_RATE * 4;
	private static final int FRAME = 512;
	/** band edges in Hz */
	private static final int[] EDGES = { 100, 200, 300, 450, 650, 900, 1250, 1700, 2300, 3100, 4000, 5500 };
	/** frame RMS below this (16-bit scale) is silence */
	private static final double SILENCE = 300;
	private static final int MIN_VOICED_FRAMES = 15;
	/** largest RMS difference per band (natural log of power) that still matches */
	private static final double MATCH = 1.2;

	private final SharedPreferences store;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Object session;

	public VoicePrintService(Context context) {
		store = context.getApplicationContext().getSharedPreferences("standin_voiceprint", Context.MODE_PRIVATE);
	}

	public boolean hasVoicePrint(String account) {
		return store.contains(account);
	}

	public boolean delete(String account) {
		if (!store.contains(account)) {
			return false;
		}
		store.edit().remove(account).commit();
		return true;
	}

	/** Keeps the average of the readings as the account's voice-print, replacing an older one. */
	public void register(String account, List<Reading> readings) {
		float[] print = new float[EDGES.length - 1];
		for (Reading r : readings) {
			for (int b = 0; b < print.length; b++) {
				print[b] += r.bands[b] / readings.size();
			}
		}
		StringBuilder s = new StringBuilder();
		for (int b = 0; b < print.length; b++) {
			s.append(b > 0 ? "," : "").append(print[b]);
		}
		store.edit().putString(account, s.toString()).commit();
	}

	/** Whether the reading matches the account's voice-print (false when it has none). */
	public boolean check(String account, Reading reading) {
		String kept = store.getString(account, null);
		if (kept == null) {
			return false;
		}
		String[] values = kept.split(",");
		double sum = 0;
		for (int b = 0; b < values.length; b++) {
			double d = Float.parseFloat(values[b]) - reading.bands[b];
			sum += d * d;
		}
		return Math.sqrt(sum / values.length) < MATCH;
	}

	/** Records one reading on its own thread; a later listen or cancel drops this one. */
	public void listen(final ReadingListener listener) {
		final Object mine = new Object();
		session = mine;
		new Thread("voiceprint") {
			@Override
			public void run() {
				short[] samples = new short[READING_SAMPLES];
				String error = record(samples, mine, listener);
				if (session != mine) {
					return;
				}
				post(mine, new Runnable() {
					@Override
					public void run() {
						listener.onSpeechEnd();
					}
				});
				final Reading reading = error == null ? toReading(samples) : null;
				final String message = error != null ? error
						: reading == null ? "没有听到声音，请靠近麦克风再读一遍" : null;
				post(mine, new Runnable() {
					@Override
					public void run() {
						if (message != null) {
							listener.onError(message);
						} else {
							listener.onReading(reading);
						}
					}
				});
			}
		}.start();
	}

	public void cancel() {
		session = null;
	}

	private void post(final Object mine, final Runnable r) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (session == mine) {
					r.run();
				}
			}
		});
	}

	private String record(short[] samples, Object mine, final ReadingListener listener) {
		AudioRecord recorder = null;
		try {
			int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME * 8));
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				return "无法录音，请检查录音权限";
			}
			recorder.startRecording();
			post(mine, new Runnable() {
				@Override
				public void run() {
					listener.onSpeechStart();
				}
			});
			int done = 0;
			while (done < samples.length && session == mine) {
				int n = recorder.read(samples, done, Math.min(FRAME, samples.length - done));
				if (n < 0) {
					return "录音失败(" + n + ")";
				}
				done += n;
			}
			recorder.stop();
			return null;
		} catch (RuntimeException e) {
			return "无法录音，请检查录音权限";
		} finally {
			if (recorder != null) {
				recorder.release();
			}
		}
	}

	/** Average band power of the voiced frames, log scale, mean removed; null when too little voice. */
	private static Reading toReading(short[] samples) {
		int bands = EDGES.length - 1;
		int[] bandOf = new int[FRAME / 2];
		for (int k = 0; k < bandOf.length; k++) {
			double hz = k * (double) SAMPLE_RATE / FRAME;
			bandOf[k] = -1;
			for (int b = 0; b < bands; b++) {
				if (hz >= EDGES[b] && hz < EDGES[b + 1]) {
					bandOf[k] = b;
				}
			}
		}
		double[] cos = new double[FRAME];
		double[] sin = new double[FRAME];
		double[] window = new double[FRAME];
		for (int n = 0; n < FRAME; n++) {
			cos[n] = Math.cos(2 * Math.PI * n / FRAME);
			sin[n] = Math.sin(2 * Math.PI * n / FRAME);
			window[n] = 0.5 - 0.5 * Math.cos(2 * Math.PI * n / (FRAME - 1));
		}
		double[] power = new double[bands];
		double[] x = new double[FRAME];
		int voiced = 0;
		for (int start = 0; start + FRAME <= samples.length; start += FRAME) {
			double energy = 0;
			for (int n = 0; n < FRAME; n++) {
				energy += samples[start + n] * (double) samples[start + n];
				x[n] = samples[start + n] * window[n];
			}
			if (Math.sqrt(energy / FRAME) < SILENCE) {
				continue;
			}
			voiced++;
			for (int k = 0; k < bandOf.length; k++) {
				if (bandOf[k] < 0) {
					continue;
				}
				double re = 0, im = 0;
				for (int n = 0, i = 0; n < FRAME; n++, i = (i + k) % FRAME) {
					re += x[n] * cos[i];
					im -= x[n] * sin[i];
				}
				power[bandOf[k]] += re * re + im * im;
			}
		}
		if (voiced < MIN_VOICED_FRAMES) {
			return null;
		}
		float[] print = new float[bands];
		double mean = 0;
		for (int b = 0; b < bands; b++) {
			mean += Math.log(power[b] / voiced + 1e-9) / bands;
		}
		for (int b = 0; b < bands; b++) {
			print[b] = (float) (Math.log(power[b] / voiced + 1e-9) - mean);
		}
		return new Reading(print);
	}
}
