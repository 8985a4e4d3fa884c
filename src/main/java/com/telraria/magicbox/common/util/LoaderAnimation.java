/*
 * A full-screen transparent dialog that plays a looping Lottie animation loaded from the
 * preloader.json asset, with an optional message under it. Its views are looked up in onCreate, so
 * updateText only works once the dialog has been shown.
 */
package com.telraria.magicbox.common.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class LoaderAnimation extends Dialog implements Animation.AnimationListener {

    public Context mContext;

    public String message;

    public Dialog dialog;

    public TextView textMessage;

    private LottieAnimationView animationView;

    public boolean cancelable;

    public LoaderAnimation(Context mContext, String message) {
        super(mContext, R.style.Theme_Transparent);
        this.message = message;
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loader_layout);
        init();
        startLoader();
    }

    public void init() {
        textMessage = (TextView) findViewById(R.id.textViewLoader);
        animationView = findViewById(R.id.animation_view);
        animationView.setScale(0.5f);
    }

    public void startLoader() {

        // Stays empty if the asset cannot be opened or read; that error is only printed.
        String jsonData = "";
        try {
            InputStream inputStream = MagicBoxApp.appContext.getAssets().open("preloader.json");
            // The whole asset is read in one call into a buffer sized by available().
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            jsonData = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            new JSONObject(jsonData);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        animationView.setAnimationFromJson(jsonData);
        animationView.loop(true);
        animationView.playAnimation();

        // With a null or empty message, the text view keeps whatever visibility the layout gives
        // it.
        if (!AppUtil.isStringEmpty(message)) {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(message);
        }
    }

    /**
     * textMessage is found in init, so calling this before the dialog is created throws.
     */
    public void updateText(String msg) {
        textMessage.setText(msg);
    }

    /**
     * The animation listener callbacks do nothing.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
