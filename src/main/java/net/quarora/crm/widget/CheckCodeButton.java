package net.quarora.crm.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "获取验证码" button of the phone forms: after a code is sent it counts down a minute and
 * cannot be pressed again until then.
 */
public class CheckCodeButton extends Button {

	private static final String TEXT = "获取验证码";
	private static final int SECONDS = 60;

	private CountDownTimer timer;

	public CheckCodeButton(Context context) {
		super(context);
		setText(TEXT);
	}

	public CheckCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(TEXT);
	}

	public void startTimer() {
		// A running countdown is cancelled first, so two timers never write the text at once.
		stopTimer();
		setEnabled(false);
		timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates: 59,400 ms left shows 59.
				setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				// The field is cleared so a later stopTimer does not cancel a timer that has
				// already finished.
				timer = null;
				setText(TEXT);
				setEnabled(true);
			}
		};
		timer.start();
	}

	/**
	 * Also resets the text and enables the button when no timer runs.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		setText(TEXT);
		setEnabled(true);
	}
}
