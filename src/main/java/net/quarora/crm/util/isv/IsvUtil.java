package net.quarora.crm.util.isv;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.standin.VoicePrintService;

/**
 * 声纹注册与验证：drives the speaker-verification service for the signed-in account. Registering
 * takes READINGS readings of random digits and keeps the voice-print (a new registration replaces
 * the old one); checking reads one more text and matches it against the registered voice-print.
 */
public class IsvUtil {

    private static final int READINGS = 5;
    private static final int PASSWORD_LENGTH = 8;

    private IsvListener listener;
    private VoicePrintService mService;
    private Random random = new Random();

    public IsvUtil(Context context, IsvListener listener) {
        this.listener = listener;
        mService = new VoicePrintService(context);
    }

    private String authId() {
        return CrmAppContext.getInstance().getLastAccount();
    }

    private String password() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /**
     * 声纹注册
     */
    public void startRegister() {
        mService.cancel();
        final String account = authId();
        final List<VoicePrintService.Reading> readings = new ArrayList<VoicePrintService.Reading>();
        listener.onText("请读出：" + password());
        mService.listen(new ReadingSteps() {
            @Override
            public void onReading(VoicePrintService.Reading reading) {
                listener.cancelLoading();
                readings.add(reading);
                if (readings.size() < READINGS) {
                    listener.onResult("训练 第" + readings.size() + "遍，剩余" + (READINGS - readings.size()) + "遍");
                    listener.onText("请读出：" + password());
                    mService.listen(this);
                } else {
                    mService.register(account, readings);
                    listener.onResult("注册成功");
                    listener.onSucess();
                }
            }
        });
    }

    /**
     * 声纹验证. Asks for a registration first when the account has no voice-print.
     */
    public void startVerfy() {
        mService.cancel();
        final String account = authId();
        if (!mService.hasVoicePrint(account)) {
            listener.onError("尚未注册声纹，请先注册");
            return;
        }
        listener.onText("请读出：" + password());
        mService.listen(new ReadingSteps() {
            @Override
            public void onReading(VoicePrintService.Reading reading) {
                listener.cancelLoading();
                if (mService.check(account, reading)) {
                    listener.onResult("验证通过");
                    listener.onSucess();
                } else {
                    listener.onError("验证不通过");
                }
            }
        });
    }

    /**
     * 删除声纹模型
     */
    public void deleteModel() {
        mService.cancel();
        if (mService.delete(authId())) {
            listener.onResult("声纹已删除");
        } else {
            listener.onError("尚未注册声纹");
        }
    }

    public void cancel() {
        mService.cancel();
    }

    public void destory() {
        mService.cancel();
    }

    /** Shows the steps of one reading; the loading indicator covers the time the reading is worked out. */
    private abstract class ReadingSteps implements VoicePrintService.ReadingListener {
        @Override
        public void onSpeechStart() {
            listener.onResult("开始说话");
        }

        @Override
        public void onSpeechEnd() {
            listener.onResult("结束说话");
            listener.loading();
        }

        @Override
        public void onError(String message) {
            listener.cancelLoading();
            listener.onError(message);
        }
    }
}
