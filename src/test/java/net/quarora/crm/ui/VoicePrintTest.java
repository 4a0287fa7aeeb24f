package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.standin.CrmServerStandIn;

/**
 * Signed in as demo, a user opens 声纹 on the check-in screen (办公 → 打卡), registers a voice-print
 * on MySelfVoiceRegisterActivity (five readings into the microphone) and checks in by voice on
 * MySelfVoiceCheckInActivity. The microphone hears a
 * synthetic voice: a harmonic series over a pitch, shaped by the speaker's formants, spoken in
 * bursts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckInTest.Places.class)
public class VoicePrintTest {

	/** Which voice the microphone hears. */
	private static volatile double pitch;
	/**
	 * pitch and formants are set on the test thread and read on the recorder's reading thread,
	 * hence volatile.
	 */
	private static volatile double[] formants;
	/**
	 * sample counts every sample ever read and is never reset, so the voice's timeline runs on
	 * across tests. sample and phase are only touched inside readInShortArray, on the reading
	 * thread.
	 */
	private static long sample;
	private static double phase;

	private static void speaker(double f0, double... f) {
		pitch = f0;
		formants = f;
	}

	@Rule
	public AppUser user = new AppUser();

	@Before
	public void microphone() {
		CheckInTest.at(CheckInTest.LATITUDE, CheckInTest.LONGITUDE, CheckInTest.ADDRESS);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, sample++) {
					// The read assumes 16000 samples per second: sample 8000 is t = 0.5 s.
					double t = sample / 16000.0;
					// A 0.7 Hz vibrato of ±5%: pitch 120 swings between 114 and 126 Hz.
					double f0 = pitch * (1 + 0.05 * Math.sin(2 * Math.PI * 0.7 * t));
					// Phase is accumulated rather than computed as f0·t, so the changing f0 bends
					// the wave without jumps.
					phase += 2 * Math.PI * f0 / 16000;
					double v = 0;
					// Bursts of speech: each second speaks for its first two thirds and is silent
					// in the last (t = 0.7 gives (int) 2.1 % 3 = 2, silence).
					if ((int) (t * 3) % 3 != 2) {
						// Harmonics stop below 5000 Hz, under the 8000 Hz limit of this rate: at
						// f0 = 120 the last is h = 41 (4920 Hz).
						for (int h = 1; f0 * h < 5000; h++) {
							double a = 0;
							for (double f : formants) {
								// A resonance peak of width 15% of the formant: for f = 700 the
								// width is 105 Hz, and harmonic 6 at 720 Hz gets 1/(1 + (20/105)²)
								// ≈ 0.97.
								a += 1 / (1 + Math.pow((f0 * h - f) / (f * 0.15), 2));
							}
							// Amplitude falls as 1/h, but the sum can still pass the 16-bit range.
							v += 3000 * a / h * Math.sin(h * phase);
						}
					}
					// Clamped before the cast, since an out-of-range value would wrap to the other
					// sign.
					data[offset + i] = (short) Math.max(-32768, Math.min(32767, v));
				}
				// Always fills the whole request, so the recorder never sees a short read or an
				// error.
				return size;
			}
		});
	}

	@After
	public void quiet() {
		// Removes the source so the synthetic voice does not reach other test classes.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void registeredVoiceChecksIn() throws Exception {
		speaker(120, 700, 1200, 2600);
		MySelfVoiceCheckInActivity checkIn = register();
		tap(checkIn, R.id.myself_checkin_verfy);
		waitFor(checkIn, "验证通过");
		AppUser.look(checkIn, "voice_checkin");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("打卡成功！打卡信息已放入我提交的数据",
				((TextView) dialog.findViewById(R.id.menu_dialog_message)).getText().toString());

		// kept and sent without a photo: on duty, at the place found
		AppUser.waitFor(() -> landed() != null);
		assertEquals(CheckInTest.LATITUDE + ";" + CheckInTest.LONGITUDE, landed().get("xwgps").getAsString());
		assertEquals(0, landed().get("xwattendtype").getAsInt());
		assertEquals("10001", landed().get("xwusernumber").getAsString());
	}

	/** The check-in at the run's place that landed on the stand-in, or null. */
	private static JsonObject landed() {
		for (JsonElement record : CrmServerStandIn.store().list("80001", "attendance")) {
			// Matching on the run's address picks this check-in out of any others stored for that
			// account.
			if (CheckInTest.ADDRESS.equals(record.getAsJsonObject().get("xwaddress").getAsString())) {
				return record.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void anotherVoiceIsRefused() throws Exception {
		speaker(120, 700, 1200, 2600);
		MySelfVoiceCheckInActivity checkIn = register();

		// A second speaker differing in pitch and in every formant.
		speaker(230, 350, 2300, 3200);
		tap(checkIn, R.id.myself_checkin_verfy);
		waitFor(checkIn, "验证不通过");
		assertFalse(tips(checkIn).contains("验证通过"));
	}

	/**
	 * Registers the voice the microphone hears from the check-in screen's 声纹 (five readings),
	 * and goes on to check in by voice.
	 */
	private MySelfVoiceCheckInActivity register() throws Exception {
		MySelfCheckInActivity checkIn = CheckInTest.openCheckIn(user);
		tap(checkIn, R.id.actionbar_btn_right2);
		MySelfVoiceRegisterActivity register = user.follow(checkIn, MySelfVoiceRegisterActivity.class).get();
		tap(register, R.id.myself_checkin_regester);
		waitFor(register, "注册成功");
		String tips = tips(register);
		// The tips keep the count of the readings, so this checks that the reading passes were
		// gone through before success.
		assertTrue(tips, tips.contains("训练 第4遍，剩余1遍"));
		AppUser.look(register, "voice_register");

		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		// The positive button of the done dialog is what goes on to the check-in screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return user.follow(register, MySelfVoiceCheckInActivity.class).get();
	}

	private static String tips(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.myself_checkin_tips)).getText().toString();
	}

	/** Runs the main thread until the screen's messages show the text (readings run on their own thread). */
	private static void waitFor(android.app.Activity screen, String text) throws Exception {
		// Readings run on their own thread, so poll for up to 60 s, idling the main looper each
		// time so posted UI updates land.
		long end = System.currentTimeMillis() + 60000;
		while (!tips(screen).contains(text)) {
			assertTrue("no \"" + text + "\" in: " + tips(screen), System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
