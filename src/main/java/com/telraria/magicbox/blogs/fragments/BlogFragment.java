/*
 * Inflates the fragment_blogs layout as this fragment's view, passing false so the fragment
 * system, not the inflater, attaches it to the container.
 */
package com.telraria.magicbox.blogs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;

public class BlogFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_blogs,container, false);

    }
}
