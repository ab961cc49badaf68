/*
 * Shows a full-screen splash image, starts the IM client connection with a fixed host and port,
 * and after about one second routes the user. The route goes to MainActivity when ImClientConfig
 * holds a non-empty account and to LoginActivity otherwise. An alpha animation from 1.0 to 1.0
 * changes nothing on screen and serves only as the one-second timer whose end calls redirectTo.
 * The bitmap decoded in initViews is recycled in onDestroy.
 */
package com.peltara.wx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.peltara.wx.api.ImClient;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;

public class SplanshActivity extends Activity {
    private RelativeLayout splanshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(MobileApplication.getInstance(),
                R.layout.activity_splansh, null);
        setContentView(view);
        initViews();
        initEvents();
        // Equal start and end alpha make this a timer only; its end triggers redirectTo.
        AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 1.0f);
        aAnimation.setDuration(1000);
        aAnimation.setFillAfter(true);
        aAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }
        });
        view.startAnimation(aAnimation);
    }

    @Override
    public void onBackPressed() {
        // Leaving from the splash stops the IM client that initEvents started.
        ImClient.destory(this);
        finish();
    }

    protected void initViews() {
        splanshLayout = (RelativeLayout) findViewById(R.id.layout_splansh);

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.splansh);
        // The drawable is built from a bitmap held here so onDestroy can cast it back and recycle
        // it.
        BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
        splanshLayout.setBackgroundDrawable(bd);
    }

    protected void initEvents() {
        //在欢迎界面后台发送SOCKET连接请求给服务器
        ImClient.start(this, "im.messenger.example", 18889);

    }

    /**
     * 完成登录界面的跳转
     */
    public void redirectTo() {
        //  检查是不是当前账户登录
        String account = ImClientConfig.getString(this, "account");
        // An empty stored account means no saved login, which leads to the login screen.
        if (!"".equals(account)) {
            Intent intent = new Intent(SplanshActivity.this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The source extra tells MainActivity that it was opened from the splash screen.
            intent.putExtra("source", SplanshActivity.class.getSimpleName());
            startActivity(intent);

        } else {
            Intent intent = new Intent(SplanshActivity.this,
                    LoginActivity.class);
            startActivity(intent);

        }
        // The splash finishes after either route, so Back does not return to it.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background is detached and its callback cleared before recycle, so the view no
        // longer draws the freed bitmap.
        BitmapDrawable bd = (BitmapDrawable) splanshLayout.getBackground();
        splanshLayout.setBackgroundResource(0);
        bd.setCallback(null);
        bd.getBitmap().recycle();
        System.out.println("已经销毁欢迎界面。");
    }
}
