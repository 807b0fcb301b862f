package com.g.gysdk.telecomauth;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.sso.sdk.AuthRegisterViewConfig;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 一键登录的授权页: 按 ELoginThemeConfig 绘制, 加上应用注册的视图
 */
public class ELoginAuthActivity extends Activity {
    private ELoginSession session;
    private CheckBox privacyCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ELoginSession.getInstance();
        session.authActivity = new WeakReference<Activity>(this);
        setContentView(ResourceUtils.getLayoutId(this, "gy_auth_page"));
        ELoginThemeConfig.Builder config = session.config.builder;
        getWindow().setStatusBarColor(config.statusBarColor);

        View nav = view("gy_auth_nav");
        nav.setBackgroundColor(config.navColor);
        size(nav, ViewGroup.LayoutParams.MATCH_PARENT, config.navHeight);
        nav.setVisibility(config.navHidden ? View.GONE : View.VISIBLE);
        text((TextView) view("gy_auth_title"), config.navText, config.navTextColor, config.navTextSize);
        ((TextView) view("gy_auth_title")).setTypeface(config.navTextTypeface);
        ImageView back = (ImageView) view("gy_auth_back");
        image(back, config.navReturnImg, config.navReturnWidth, config.navReturnHeight, config.navReturnHidden);
        margins(back, config.navReturnOffsetX, 0, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView logo = (ImageView) view("gy_auth_logo");
        image(logo, config.logoImg, config.logoWidth, config.logoHeight, config.logoHidden);
        margins(logo, config.logoOffsetX, config.logoOffsetY, config.logoOffsetYB);

        PreLoginCache.PreLoginResult preLogin = PreLoginCache.getInstance().getResult(session.getLoginType());
        TextView number = (TextView) view("gy_auth_number");
        text(number, preLogin == null ? "" : preLogin.getNumber(), config.numberColor, config.numberSize);
        margins(number, config.numberOffsetX, config.numberOffsetY, config.numberOffsetYB);

        TextView switchView = (TextView) view("gy_auth_switch");
        text(switchView, config.switchText, config.switchColor, config.switchSize);
        switchView.setTypeface(config.switchTypeface);
        switchView.setVisibility(config.switchHidden ? View.GONE : View.VISIBLE);
        margins(switchView, config.switchOffsetX, config.switchOffsetY, config.switchOffsetYB);

        Button login = (Button) view("gy_auth_login");
        text(login, config.logBtnText, config.logBtnTextColor, config.logBtnTextSize);
        login.setBackground(drawable(config.logBtnImg));
        size(login, config.logBtnWidth, config.logBtnHeight);
        margins(login, config.logBtnOffsetX, config.logBtnOffsetY, config.logBtnOffsetYB);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        TextView slogan = (TextView) view("gy_auth_slogan");
        text(slogan, ResourceUtils.getOperatorName(session.getLoginType()) + " 提供认证服务", config.sloganColor, config.sloganSize);
        slogan.setTypeface(config.sloganTypeface);
        margins(slogan, config.sloganOffsetX, config.sloganOffsetY, config.sloganOffsetYB);

        View privacy = view("gy_auth_privacy");
        size(privacy, config.privacyWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        margins(privacy, config.privacyOffsetX, config.privacyOffsetY, config.privacyOffsetYB);
        privacyCheck = (CheckBox) view("gy_auth_privacy_check");
        StateListDrawable checkBox = new StateListDrawable();
        checkBox.addState(new int[]{android.R.attr.state_checked}, drawable(config.checkedImg));
        checkBox.addState(new int[0], drawable(config.uncheckedImg));
        privacyCheck.setButtonDrawable(checkBox);
        size(privacyCheck, config.checkBoxWidth, config.checkBoxHeight);
        privacyCheck.setChecked(config.privacyChecked);
        privacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (session.authPageListener != null) {
                    session.authPageListener.onPrivacyCheckBoxClick(isChecked);
                }
            }
        });
        TextView privacyText = (TextView) view("gy_auth_privacy_text");
        privacyText.setText(privacyText(config));
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.privacyTextSize);
        privacyText.setTextColor(config.privacyBaseColor);
        privacyText.setTypeface(config.privacyBaseTypeface);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        for (final AuthRegisterViewConfig registerView : session.registerViews.values()) {
            View custom = registerView.getView();
            if (custom.getParent() != null) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            ViewGroup root = (ViewGroup) (registerView.getRootViewId() == 0 ? view("gy_auth_body") : findViewById(registerView.getRootViewId()));
            root.addView(custom);
            if (registerView.getCustomInterface() != null) {
                custom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerView.getCustomInterface().onClick(ELoginAuthActivity.this);
                    }
                });
            }
        }

        if (session.authPageListener != null) {
            session.authPageListener.onAuthActivityCreate(this);
        }
        LogUploadManager.logOpenAuthPage(ResourceUtils.getOperatorName(session.getLoginType()));
    }

    private void login() {
        if (session.authPageListener != null) {
            session.authPageListener.onLoginButtonClick();
        }
        if (!privacyCheck.isChecked()) {
            Toast.makeText(this, session.config.builder.unCheckedToastText, Toast.LENGTH_SHORT).show();
            return;
        }
        LogUploadManager.logClickOnLogin(ResourceUtils.getOperatorName(session.getLoginType()));
        CtLoginHelper.getInstance(getApplicationContext()).loginByType(session.getProcessId(), session.getLoginType());
    }

    @Override
    public void onBackPressed() {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("error_data", "取消登录");
        } catch (Exception ignored) {
        }
        ResultHelper.callbackResult(session.getResultListener(), "-20301", null, session.getProcessId(), metadata,
                ResourceUtils.getOperatorName(session.getLoginType()));
        super.onBackPressed();
    }

    // 条款: 开头 条款1 连接 条款2 连接 条款3 结尾, 点击条款回调 onPrivacyClick
    private CharSequence privacyText(ELoginThemeConfig.Builder config) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(config.privacyTexts == null ? "" : config.privacyTexts[i]);
            if (i == 3 || config.privacyClauses == null || TextUtils.isEmpty(config.privacyClauses[i * 2])) {
                continue;
            }
            final String name = config.privacyClauses[i * 2];
            final String url = config.privacyClauses[i * 2 + 1];
            int start = text.length();
            text.append("《").append(name).append("》");
            text.setSpan(new ForegroundColorSpan(config.privacyClauseColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (session.authPageListener != null) {
                        session.authPageListener.onPrivacyClick(name, url);
                    }
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private View view(String name) {
        return findViewById(ResourceUtils.getViewId(this, name));
    }

    private Drawable drawable(String name) {
        int id = getResources().getIdentifier(String.valueOf(name), "drawable", getPackageName());
        return id == 0 ? null : getResources().getDrawable(id, getTheme());
    }

    private void text(TextView view, String text, int color, int sizeSp) {
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    private void image(ImageView view, String name, int widthDp, int heightDp, boolean hidden) {
        view.setImageDrawable(drawable(name));
        size(view, widthDp, heightDp);
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    // 宽高为 dp, 非正数为 MATCH_PARENT / WRAP_CONTENT
    private void size(View view, int widthDp, int heightDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = widthDp > 0 ? dp(widthDp) : widthDp;
        params.height = heightDp > 0 ? dp(heightDp) : heightDp;
        view.setLayoutParams(params);
    }

    // 偏移为 dp: 距左, 距上 (为 0 时按距下放在底部)
    private void margins(View view, int offsetX, int offsetY, int offsetYB) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = dp(offsetX);
        params.topMargin = dp(offsetY);
        if (offsetY == 0 && offsetYB > 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = dp(offsetYB);
        }
        view.setLayoutParams(params);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
