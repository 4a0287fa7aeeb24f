package net.quarora.crm.util.isv;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;

import net.quarora.crm.base.CrmAppContext;

/**
 * 声纹注册与验证：drives the speaker-verification service for the signed-in account. Registering
 * takes READINGS readings of random digits; checking reads one more text and matches it against
 * the registered voice-print.
 */
public class IsvUtil {

    private static final int READINGS = 5;
    private static final int PASSWORD_LENGTH = 8;

    private IsvListener listener;
    private SpeakerVerifier mVerifier;
    private String[] registerTexts;

    public IsvUtil(Context context, IsvListener listener) {
        this.listener = listener;
        mVerifier = SpeakerVerifier.createVerifier(context);
    }

    private String authId() {
        return CrmAppContext.getInstance().getLastAccount();
    }

    /**
     * 声纹注册. Refused when the account already has a voice-print: it must be deleted first.
     */
    public void startRegister() {
        queryModel(new OnModel() {
            @Override
            public void onModel(boolean exists) {
                if (exists) {
                    listener.onError("声纹已注册，如需重新注册请先删除");
                    return;
                }
                registerTexts = new String[READINGS];
                StringBuilder ptxt = new StringBuilder();
                for (int i = 0; i < READINGS; i++) {
                    registerTexts[i] = mVerifier.generatePassword(PASSWORD_LENGTH);
                    if (i > 0) {
                        ptxt.append("-");
                    }
                    ptxt.append(registerTexts[i]);
                }
                mVerifier.setParameter(SpeechConstant.AUTH_ID, authId());
                mVerifier.setParameter(SpeechConstant.ISV_SST, "train");
                mVerifier.setParameter(SpeechConstant.ISV_PWD, ptxt.toString());
                listener.onText("请读出：" + registerTexts[0]);
                start(registerListener);
            }
        });
    }

    /**
     * 声纹验证. Asks for a registration first when the account has no voice-print.
     */
    public void startVerfy() {
        queryModel(new OnModel() {
            @Override
            public void onModel(boolean exists) {
                if (!exists) {
                    listener.onError("尚未注册声纹，请先注册");
                    return;
                }
                String text = mVerifier.generatePassword(PASSWORD_LENGTH);
                mVerifier.setParameter(SpeechConstant.AUTH_ID, authId());
                mVerifier.setParameter(SpeechConstant.ISV_SST, "verify");
                mVerifier.setParameter(SpeechConstant.ISV_PWD, text);
                listener.onText("请读出：" + text);
                start(verifyListener);
            }
        });
    }

    /**
     * 删除声纹模型
     */
    public void deleteModel() {
        mVerifier.cancel();
        listener.loading();
        mVerifier.sendRequest("del", authId(), new SpeechListener() {
            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                listener.cancelLoading();
                if (error == null) {
                    listener.onResult("声纹已删除");
                } else if (error.getErrorCode() == ErrorCode.MSP_ERROR_NOT_FOUND) {
                    listener.onError("尚未注册声纹");
                } else {
                    listener.onError(error.getPlainDescription(true));
                }
            }
        });
    }

    public void cancel() {
        mVerifier.cancel();
    }

    public void destory() {
        mVerifier.cancel();
        mVerifier.destroy();
    }

    private interface OnModel {
        void onModel(boolean exists);
    }

    private void queryModel(final OnModel onModel) {
        mVerifier.cancel();
        listener.loading();
        final boolean[] exists = new boolean[1];
        mVerifier.sendRequest("que", authId(), new SpeechListener() {
            @Override
            public void onBufferReceived(byte[] buffer) {
                exists[0] = "1".equals(new String(buffer));
            }

            @Override
            public void onCompleted(SpeechError error) {
                listener.cancelLoading();
                if (error != null) {
                    listener.onError(error.getPlainDescription(true));
                } else {
                    onModel.onModel(exists[0]);
                }
            }
        });
    }

    private void start(VerifierListener verifierListener) {
        int code = mVerifier.startListening(verifierListener);
        if (code != ErrorCode.SUCCESS) {
            listener.onError("启动声纹服务失败(错误码:" + code + ")");
        }
    }

    private VerifierListener registerListener = new VerifierListener() {
        @Override
        public void onBeginOfSpeech() {
            listener.onResult("开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            listener.onResult("结束说话");
        }

        @Override
        public void onResult(VerifierResult result) {
            if (result.ret != ErrorCode.SUCCESS) {
                listener.onError("注册失败，请重新开始");
                return;
            }
            if (result.suc < result.rgn) {
                listener.onResult("训练 第" + result.suc + "遍，剩余" + (result.rgn - result.suc) + "遍");
                listener.onText("请读出：" + registerTexts[result.suc]);
            } else {
                listener.onResult("注册成功");
                listener.onSucess();
            }
        }

        @Override
        public void onError(SpeechError error) {
            listener.onError(error.getPlainDescription(true));
        }
    };

    private VerifierListener verifyListener = new VerifierListener() {
        @Override
        public void onBeginOfSpeech() {
            listener.onResult("开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            listener.onResult("结束说话");
        }

        @Override
        public void onResult(VerifierResult result) {
            if (result.ret == ErrorCode.SUCCESS) {
                listener.onResult("验证通过");
                listener.onSucess();
            } else {
                listener.onError("验证不通过");
            }
        }

        @Override
        public void onError(SpeechError error) {
            if (error.getErrorCode() == ErrorCode.MSP_ERROR_NOT_FOUND) {
                listener.onError("尚未注册声纹，请先注册");
            } else {
                listener.onError(error.getPlainDescription(true));
            }
        }
    };
}
