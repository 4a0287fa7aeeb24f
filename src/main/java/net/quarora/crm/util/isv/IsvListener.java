package net.quarora.crm.util.isv;

/**
 * What IsvUtil tells its screen, on the main thread: the text to read (onText), the answer to a
 * reading (onResult), a failure (onError), a finished registration or a matched check (onSucess),
 * and when to show and hide the loading indicator.
 */
public interface IsvListener {

    void onText(String str);

    void onSucess();

    void onResult(String result);

    void onError(String errorMsg);

    void loading();

    void cancelLoading();
}
