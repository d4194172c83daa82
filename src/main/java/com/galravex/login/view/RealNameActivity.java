/*
 * Screen where the user enters a name and an ID-card number to complete real-name identification.
 * On start it loads a description text into the header view. When both fields are filled, it posts
 * them through RealNameRequest. On success it stores the returned age status, reports it to
 * SDKLoginManager, closes itself and may then prompt for phone binding and a password check.
 * Whether a LoginBean was passed in the intent decides whether leaving through the back icon also
 * logs the user out.
 */
package com.galravex.login.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravex.lib.base.view.BaseActivity;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.util.GMToastUtils;
import com.galravex.lib.util.ProxyUtils;
import com.galravex.lib.util.deviceutils.GMEditTextUtil;
import com.galravex.lib.util.deviceutils.GMViewClickUtils;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.bean.RealNameDescBean;
import com.galravex.login.request.RealNameFindTextRequest;
import com.galravex.login.request.RealNameRequest;
import com.galravex.login.sp.AccountSp;
import com.galravex.login.sp.LoginSp;
import com.galravex.login.util.Alert;
import com.galravex.login.util.CommonUtilsKt;

import java.util.HashMap;

public class RealNameActivity extends BaseActivity {

    private Button btnBind;
    private ImageView ivBack;
    private EditText editName;
    private EditText editCard;
    private TextView textView;
    /**
     * Login data passed in under the "data" extra; null when the screen was opened without it, and
     * its presence alone decides the logout-on-exit behaviour.
     */
    private LoginBean mLoginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ProxyUtils.getLayout(this, "activity_real_name"));
        initView();
    }

    private void initView() {
        mLoginBean = (LoginBean) getIntent().getSerializableExtra("data");
        textView = findViewById(ProxyUtils.getControl(this, "text"));
        editName = findViewById(ProxyUtils.getControl(this, "et_account"));
        editCard = findViewById(ProxyUtils.getControl(this, "et_card"));
        btnBind = findViewById(ProxyUtils.getControl(this, "btn_bind"));
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"));
        findText();
        // These static counters in GMViewClickUtils are zeroed before isOnClick2 is given this
        // screen's two fields and the bind button, so values left by another screen do not carry
        // over.
        GMViewClickUtils.firstFilled = 0;
        GMViewClickUtils.secondFilled = 0;
        GMViewClickUtils.isOnClick2(this, editName, editCard, btnBind);

        //限制空格输入
        GMEditTextUtil.INSTANCE.setEditTextInhibitInputSpace(editName);
        GMEditTextUtil.INSTANCE.setEditTextInhibitInputSpace(editCard);

        // With login data present, leaving here also calls logout, so the session started for this
        // account does not stay active without identification; without it the screen just closes.
        ivBack.setOnClickListener(v -> {
            if (mLoginBean != null) {
                SDKLoginManager.INSTANCE.logout();
                finish();
            } else {
                finish();
            }
        });

        // Validates in order: an empty name is reported first, then an empty ID number, and only
        // when both are present is the request sent.
        CommonUtilsKt.setOnFastClickListener(btnBind, () -> {
            if (TextUtils.isEmpty(editName.getText())) {
                GMToastUtils.show("请输入姓名");
            } else if (TextUtils.isEmpty(editCard.getText())) {
                GMToastUtils.show("请输入身份证号");
            } else {
                bindCard();
            }
            return null;
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//这里重写返回键
            // Only when login data is present is the back key turned into a logout plus close;
            // otherwise it is handled by the default path.
            if (mLoginBean != null) {
                SDKLoginManager.INSTANCE.logout();
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findText() {
        RealNameFindTextRequest request = new RealNameFindTextRequest();
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<RealNameDescBean>>() {
            @Override
            public void onRequestSuccess(ResponseBean<RealNameDescBean> responseBean) {
                if (responseBean != null) {
                    // Fills the header view from the server's description text; a failed lookup
                    // leaves it unchanged.
                    textView.setText("" + responseBean.getData().getStr());
                }
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {

            }
        });
        request.sendGetRequest();
    }

    private void bindCard() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", editName.getText());
        map.put("idcard", editCard.getText());
        RealNameRequest request = new RealNameRequest();
        //设置请求结果回调
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            @Override
            public void onRequestSuccess(ResponseBean<LoginBean> responseBean) {
                // Defaults to 0 when the response is null, and that value is still saved and
                // reported as success.
                int ageStatus = 0;
                if (responseBean != null) {
                    ageStatus = responseBean.getData().getAgeStatus();
                }
                LoginSp.INSTANCE.setAgeStatus(ageStatus);
                SDKLoginManager.INSTANCE.callbackIdentificationSuccess(ageStatus);
                GMToastUtils.show("实名认证成功");
                finish();

                // The phone-binding prompt appears only when binding is enabled (value 1) and no
                // phone number is stored yet.
                if (SDKLoginManager.INSTANCE.getBindPhone() == 1) {
                    if (LoginSp.INSTANCE.getPhone().equals("")) {
                        Alert.alertBindPhone(RealNameActivity.this);
                    }
                }

                // Runs after every successful identification, passing the saved password and
                // account to the password alert.
                Alert.alertPasswordEasy(RealNameActivity.this, AccountSp.INSTANCE.getPassword(), AccountSp.INSTANCE.getAccount());
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                // On failure the screen stays open and shows the server's message so the user can
                // correct the input.
                GMToastUtils.show(responseBean.getMsg());
            }
        });
        //发送实名认证请求
        request.sendPostRequest(map);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed here, so the hardware back key only writes a log entry
        // and does not close the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            Log.d("RealNameActivity", "点击了返回按钮");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
