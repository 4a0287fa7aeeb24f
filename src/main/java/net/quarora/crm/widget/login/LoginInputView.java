/*
 * Wraps the login form's account, password and remember-password fields behind getters and setters
 * and reports the login request to one listener. Both the button tap and the password field's Done
 * or Go key go through login(), which does nothing until a listener is set. validata lets the
 * caller check the input before acting on that request.
 */
package net.quarora.crm.widget.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.util.CommonUtil;

/**
 * The login form: account, password, "remember password" and the login button. The button and
 * the password's Done key both call the login listener.
 */
public class LoginInputView extends LinearLayout {

    public interface OnLoginActionListener {
        void onLogin();
    }

    private EditText edt_account;
    private EditText edt_password;
    private CheckBox cb_remember;
    private Button btn_login;
    private OnLoginActionListener onLoginActionListener;

    public LoginInputView(Context context) {
        super(context);
        init(context);
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_login_input, this);
        edt_account = (EditText) findViewById(R.id.login_input_account);
        edt_password = (EditText) findViewById(R.id.login_input_password);
        cb_remember = (CheckBox) findViewById(R.id.login_input_remember);
        btn_login = (Button) findViewById(R.id.login_input_btn_login);
        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The Done and Go keys submit like the button; the key is consumed so the keyboard's
        // default action does not also run.
        edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    return true;
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });
    }

    /**
     * Without a listener a tap or key press is silently ignored.
     */
    private void login() {
        if (onLoginActionListener != null) {
            onLoginActionListener.onLogin();
        }
    }

    public void setOnLoginAction(OnLoginActionListener listener) {
        this.onLoginActionListener = listener;
    }

    public String getAccount() {
        // The account is trimmed, so one made only of spaces counts as empty in validata.
        return edt_account.getText().toString().trim();
    }

    public void setAccount(String account) {
        edt_account.setText(account);
    }

    public String getPassword() {
        // The password is returned as typed, untrimmed, so spaces remain part of it and a password
        // of spaces passes the empty check.
        return edt_password.getText().toString();
    }

    public void setPassword(String password) {
        edt_password.setText(password);
    }

    public boolean isRememberPsw() {
        return cb_remember.isChecked();
    }

    public void setIsRememberPsw(boolean remember) {
        cb_remember.setChecked(remember);
    }

    /**
     * Returns the field itself so the caller can work on the view directly, for example to focus
     * it.
     */
    public EditText getAccountInput() {
        return edt_account;
    }

    /**
     * The first thing that keeps the login from being sent, or "" when there is none: an empty
     * account or password, or no network.
     */
    public String validata() {
        // Checks run in order and the first failure wins: with both fields empty only the account
        // message is returned, and the network is checked only once both fields hold text.
        if (TextUtils.isEmpty(getAccount())) {
            return "请输入帐号";
        }
        if (TextUtils.isEmpty(getPassword())) {
            return "请输入密码";
        }
        if (!CommonUtil.isNetworkAvailable(getContext())) {
            return getContext().getString(R.string.network_failed);
        }
        // An empty string means the input may be sent, so callers test for emptiness rather than
        // null.
        return "";
    }
}
