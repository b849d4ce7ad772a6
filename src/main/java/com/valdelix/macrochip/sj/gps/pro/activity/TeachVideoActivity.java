/*
 * Lists six tutorial videos and, on a tap, opens the matching URL outside the app through a VIEW
 * intent. The click handler maps each text view to an index from 0 to 5. playVideo looks that
 * index up in one of two six-entry URL lists, chosen by locale.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.core.app.base.BaseActivity;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.LocaleUtils;
import com.valdelix.baselibrary.utils.LogUtils;

public class TeachVideoActivity extends BaseActivity {


    /**
     * Used when LocaleUtils reports a Chinese locale. Entry i is opened for the text view that
     * maps to index i.
     */
    private static final String[] youkuUrls =
            {
                    "http://player.youku.com/embed/XNDkyNTM4ODAyOA",
                    "http://player.youku.com/embed/XNDkyNTM4ODk0OA",
                    "http://player.youku.com/embed/XNDkyNTM5MDAyNA",
                    "http://player.youku.com/embed/XNDkyNTM5MTQwMA",
                    "http://player.youku.com/embed/XNDkyNTM5Mjc2OA",
                    "http://player.youku.com/embed/XNDkyNTM5NDYwMA"
            };

    /**
     * Used for every other locale, indexed the same way.
     */
    private static final String[] youtubeUrls =
            {
                    "https://www.youtube.com/embed/EOiTNlTyKas",
                    "https://www.youtube.com/embed/bAl98UUnQdM",
                    "https://www.youtube.com/embed/JWCGVhCjCnw",
                    "https://www.youtube.com/embed/j_3ubAoCJ7o",
                    "https://www.youtube.com/embed/eqZnbYJPmD8",
                    "https://www.youtube.com/embed/oZxi5ALBqO8"
            };

    @OnClick
    void onClick(View v){
        int index = 0;
        // For example, text3_tv gives index 2, so playVideo opens the third entry of the locale's
        // list.
        switch (v.getId()){
            case R.id.text1_tv:
                index = 0;
                playVideo(index);
                break;
            case R.id.text2_tv:
                index = 1;
                playVideo(index);
                break;
            case R.id.text3_tv:
                index = 2;
                playVideo(index);
                break;
            case R.id.text4_tv:
                index = 3;
                playVideo(index);
                break;
            case R.id.text5_tv:
                index = 4;
                playVideo(index);
                break;
            case R.id.text6_tv:
                index = 5;
                playVideo(index);
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * videoIndex must be 0 to 5, the length of both lists; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void playVideo(int videoIndex){
        String mUrl = "";
        if (LocaleUtils.isChinese()) {
            mUrl = youkuUrls[videoIndex];
        } else {
            mUrl = youtubeUrls[videoIndex];
        }
        LogUtils.logMessage(mUrl);
        if (!ByteUtils.isEmpty(mUrl)) {
            // Open the video in an external viewer
            Intent intent = new Intent();
            // ACTION_VIEW with an http or https URI lets the system pick an app that handles the
            // link; startActivity throws ActivityNotFoundException if no app can.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(mUrl);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_teach_video);
        ButterKnife.bind(this);
    }


}
