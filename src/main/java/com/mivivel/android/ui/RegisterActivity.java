/*
 * Runs a two-step phone sign-up. The first step collects phone, nickname, password and agreement,
 * and check() posts them; a "200" reply yields a temporary token, hides the first layout, shows
 * the second and requests a text-message code. The second step posts that code, the token and an
 * optional referrer phone through register(), which saves the returned user, sets RESULT_OK and
 * closes. The phone, credential and token fields carry data between these calls, so the code
 * requests and the final request depend on an earlier successful check.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.User;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.SendCodeCountDown_View;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;

    /**
     * register_layout1 stays visible until check() succeeds; then it is hidden and
     * register_layout2 is shown, and nothing here switches back.
     */
    private LinearLayout register_layout1, register_layout2;
    private EditText phone_edit, code_edit, username_edit, password_edit, recommended_phone;//注册编辑框
    private Button send_message_code, send_voice_code; //发送短信验证码按钮、发送语音验证码按钮
    private SendCodeCountDown_View send_code_countdown; //倒计时
    private Button register;//注册按钮
    private TextView phone_text,service_agreement;//注册TV
    private Button commit;//提交按钮
    private TextView login;//已有账号？登陆
    private CheckBox check_box;//勾选框

    /**
     * Assigned only in check()'s success branch and read by register(), so it stays null until a
     * check reply with code "200" has been parsed.
     */
    private String accessTokenTemp;//验证注册返回的临时访问token

    private String username;      // 昵称
    private String password;      // 密码
    /**
     * Set only by the register click; getVerifyCode() appends it to the request path and check()
     * shows it after the phone_code label.
     */
    private String phone;       // 电话号
    private String code;        // 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        initLayout();
    }

    //初始化布局
    private void initLayout() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.REGISTER));
        titleView.left_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
        titleView.left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing from the back icon sets no result, so a caller that started this screen
                // for a result gets the default canceled result.
                RegisterActivity.this.finish();
            }
        });

        register_layout1 = (LinearLayout) findViewById(R.id.register_layout1);
        register_layout2 = (LinearLayout) findViewById(R.id.register_layout2);

        phone_edit = (EditText) findViewById(R.id.phone_edit);
        code_edit = (EditText) findViewById(R.id.code_edit);

        send_message_code = (Button) findViewById(R.id.send_message_code);
        send_message_code.setOnClickListener(this);
        send_voice_code = (Button) findViewById(R.id.send_voice_code);
        send_voice_code.setOnClickListener(this);
        send_code_countdown = (SendCodeCountDown_View) findViewById(R.id.send_code_countdown);

        username_edit = (EditText) findViewById(R.id.username_edit);
        // The nickname hint is shrunk to 10dp from its third character to its end; setSpan needs
        // the resource text to be at least two characters long or it throws.
        SpannableString nicknameHint = new SpannableString(getString(R.string.nikename));
        nicknameHint.setSpan(new AbsoluteSizeSpan(Utils.dipToPixels(this, 10)), 2, getString(R.string.nikename).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        username_edit.setHint(nicknameHint);

        password_edit = (EditText) findViewById(R.id.password_edit);
        // The password rule hint gets the same treatment from its fifth character, so this
        // resource needs at least four characters.
        SpannableString passwordHint = new SpannableString(getString(R.string.input_login_password_rule));
        passwordHint.setSpan(new AbsoluteSizeSpan(Utils.dipToPixels(this, 10)), 4, getString(R.string.input_login_password_rule).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        password_edit.setHint(passwordHint);

        recommended_phone = (EditText) findViewById(R.id.recommended_phone);

        register = (Button) findViewById(R.id.register);
        register.setOnClickListener(this);

        phone_text = (TextView) findViewById(R.id.phone_text);
        check_box = (CheckBox) findViewById(R.id.check_box);
        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(this);

        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        service_agreement = (TextView) findViewById(R.id.service_agreement);
        service_agreement.setOnClickListener(this);
    }

    //点击事件按钮
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_message_code: // 发送短信验证码
                getVerifyCode(null);
                break;
            case R.id.send_voice_code: //发送语音验证码
                getVerifyCode("voice");
                break;
            case R.id.commit:
                // The code is read only at this point; an empty field shows a prompt instead of
                // sending the final request.
                if (StringUtils.isNotNullOrEmpty(code_edit.getText().toString())) {
                    code = code_edit.getText().toString();
                    register();
                } else if (!StringUtils.isNotNullOrEmpty(code_edit.getText().toString())) {
                    Toast.makeText(this, R.string.input_login_code, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login:
                // the login screen that opened this one for its result is under it: going back shows it
                if (getCallingActivity() == null) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.register:

                // All four conditions must hold to go on; otherwise the else-if chain reports only
                // the first missing item in the order phone, nickname, password, agreement. For
                // example, an empty phone plus an unchecked box shows only the phone prompt.
                if (StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())
                        && StringUtils.isNotNullOrEmpty(username_edit.getText().toString())
                        && StringUtils.isNotNullOrEmpty(password_edit.getText().toString())
                        && check_box.isChecked()) {
                    // The nickname must also pass StringUtils.isLegalString; only then are the
                    // three values copied into the fields that check() reads when it builds its
                    // request.
                    if (StringUtils.isLegalString(username_edit.getText().toString())) {
                        phone = phone_edit.getText().toString();
                        username = username_edit.getText().toString();
                        password = password_edit.getText().toString();
                        check();
                    } else {
                        Toast.makeText(this, R.string.unlegal_nikename, Toast.LENGTH_SHORT).show();
                    }
                } else if (!StringUtils.isNotNullOrEmpty(phone_edit.getText().toString())) {
                    Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                } else if(!StringUtils.isNotNullOrEmpty(username_edit.getText().toString())){
                    Toast.makeText(this, R.string.input_login_username, Toast.LENGTH_SHORT).show();
                } else if(!StringUtils.isNotNullOrEmpty(password_edit.getText().toString())){
                    Toast.makeText(this, R.string.input_login_password, Toast.LENGTH_SHORT).show();
                } else if(!check_box.isChecked()){
                    Toast.makeText(this, R.string.select_service_agreement, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.service_agreement: //查看服务协议
                // Opens the agreement page in WebViewActivity, passing the address and the screen
                // title as the "url" and "title" extras.
                Intent intent = new Intent();
                intent.setClass(this,WebViewActivity.class);
                intent.putExtra("url","https://m.shop.example/Service-Agreement.html");
                intent.putExtra("title",getString(R.string.service_agreement_text));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 注册验证
     */
    private void check() {
        String baseURL = "https://api.shop.example/xauth/register/check";
        RequestParams params = new RequestParams();
        // The password is sent under the key "passwd" and the nickname under "nickName"; no code
        // has been requested yet at this point.
        params.put("phone", phone);
        params.put("passwd", password);
        params.put("nickName", username);

        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            // resultCode starts at -1 and becomes 1 on success. It becomes 2 when the reply cannot
            // be parsed or its code is "json_error". It becomes 3 for any other server code, and
            // then msg holds the server's message. onFinish passes both values to finishToast.
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        try {
                            // The payload is nested: getData() is parsed as an object whose "data"
                            // member is read as a string and parsed again, and the token comes
                            // from that inner object. A missing key or bad JSON jumps to the catch
                            // with resultCode 2, which also skips the layout switch.
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String jsonString= jsonObject.getString("data");
                            JSONObject dataJson = new JSONObject(jsonString);
                            accessTokenTemp = dataJson.getString("accessTokenTemp");
                            LogUtil.e("accessTokenTemp received");
                            register_layout1.setVisibility(View.GONE);
                            register_layout2.setVisibility(View.VISIBLE);
                            phone_text.setText(getString(R.string.phone_code)+phone);
                            // The text-message code is requested at once with a null type, so the
                            // user does not have to tap a send button after the check.
                            getVerifyCode(null);
                            resultCode = 1;
                        } catch (JSONException e) {
                            resultCode = 2;
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        msg = result.getMsg();
                        resultCode = 3;
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a network failure this handler shows only the web_fail prompt and does not
                // touch resultCode itself.
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param type 类型：语音、短信（默认）
     */
    private void getVerifyCode(String type) {
        // The phone number goes in the URL path rather than the parameters, so it must already
        // have been set by the register click. "type" is added only when non-empty; leaving it out
        // asks for the default kind of code.
        String baseURL = "https://api.shop.example/xauth/sendVerifyCode/" + phone;
        RequestParams params = new RequestParams();
        if (StringUtils.isNotNullOrEmpty(type)) {
            params.put("type", type);
        }
        // register() sends the same businessName value again together with the code the user types
        // in.
        params.put("businessName", "REGISTER_CODE");

        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        // This uses the same resultCode scheme as check(); here success also shows
                        // the code_sended toast right away.
                        resultCode = 1;
                        Toast.makeText(RegisterActivity.this, R.string.code_sended, Toast.LENGTH_SHORT).show();
                        // Only the text-message path swaps the send button for a 60-count
                        // countdown; a voice request leaves the buttons as they are. The listener
                        // restores the button whatever value isEnd has.
                        if (!StringUtils.isNotNullOrEmpty(type)) {
                            send_message_code.setVisibility(View.GONE);
                            send_code_countdown.setVisibility(View.VISIBLE);
                            send_code_countdown.initData(60, new SendCodeCountDown_View.OnCountDownListener() {
                                @Override
                                public void back(boolean isEnd) {
                                    send_message_code.setVisibility(View.VISIBLE);
                                    send_code_countdown.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        msg = result.getMsg();
                        resultCode = 3;
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                finishToast(resultCode, msg);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }

    /**
     * 提交注册
     */
    private void register() {
        String baseURL = "https://api.shop.example/xauth/register";
        RequestParams params = new RequestParams();
        // The code goes out with accessTokenTemp from check(); the phone, nickname and password
        // are not sent again in this request.
        params.put("verifyCode", code);
        params.put("businessName", "REGISTER_CODE");
        params.put("accessTokenTemp", accessTokenTemp);
        // The referrer phone is optional and is sent under the key "refferee" only when its field
        // is non-empty.
        if (StringUtils.isNotNullOrEmpty(recommended_phone.getText().toString())) {
            params.put("refferee", recommended_phone.getText().toString());
        }
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        try {
                            // resultCode is set to 1 before parsing, so a JSONException below
                            // overwrites it with 2 and the activity stays open.
                            resultCode = 1;
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String jsonString= jsonObject.getString("data");
                            Gson gson= new Gson();
                            // The inner "data" string is mapped to User by Gson and stored through
                            // saveUserInfo before the screen reports back.
                            User user = gson.fromJson(jsonString, User.class);
                            user.saveUserInfo();
                            Intent intent = new Intent();
                            // An empty intent with RESULT_OK tells a caller that started this
                            // screen for a result that sign-up succeeded, which matches the login
                            // click above that simply finishes when a calling activity exists.
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        } catch (JSONException e) {
                            resultCode = 2;
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        msg = result.getMsg();
                        resultCode = 3;
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }
}
