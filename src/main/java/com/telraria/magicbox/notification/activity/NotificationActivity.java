/*
 * Hosts NotificationFragment on a screen with a toolbar and a back icon. onCreate applies the
 * Nunito font across the activity, installs the toolbar as the action bar, binds the back view and
 * places the fragment in fragment_frame. Pressing back returns a result Intent with the fragment's
 * static count, then finishes. The fragment can also report counts through
 * callBackNotificationCount, which only stores them in a field.
 */
package com.telraria.magicbox.notification.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.notification.fragment.NotificationFragment;

import me.anwarshahriar.calligrapher.Calligrapher;

public class NotificationActivity extends AppCompatActivity implements NotificationFragment.Callback {

    private ImageView backButton;
    private int notificationCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Calligrapher calligrapher = new Calligrapher(NotificationActivity.this);
        calligrapher.setFont(NotificationActivity.this, "fonts/Nunito-Regular.ttf", true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // init must run before the click listener is set below; otherwise backButton is null and
        // setOnClickListener throws.
        init();
        // replace removes any fragment already in fragment_frame, including one restored after
        // recreation, and adds a new instance tagged "Notification".
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, new NotificationFragment(), "Notification").commit();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The result carries the static count from NotificationFragment, not this
                // activity's notificationCount. The caller reads it under result code 3.
                intent.putExtra("notificationCount", NotificationFragment.nCOUNT);
                setResult(3, intent);
                finish();
            }
        });
    }
    public void init(){
        backButton = findViewById(R.id.back);
    }

    @Override
    public void callBackNotificationCount(int count) {
        notificationCount = count;

    }
}
