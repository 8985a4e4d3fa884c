/*
 * Accepts every bottom navigation tap without acting on it: onNavigationItemSelected returns true,
 * which makes BottomNavigationView show the tapped item as selected, and no fragment is switched.
 */
package com.telraria.magicbox.home.listeners;

import android.content.Context;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    private Context context;
    private Fragment fragment;
    private FragmentManager fragmentManager;

    public BottomNavigationViewListener(Context context){
        this.context = context;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        item.getItemId();
        return true;
    }
}
