package com.telraria.magicbox.library.filters.adapters;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telraria.magicbox.R;

/**
 * <h1>
 *   "Activity for filter checkbox"
 * </h1>
 *
 */
public class FilterCheckboxAdapter extends AppCompatActivity {

    /**
     * OnCreate method to load the content.
     * @param savedInstanceState is the saved state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the checkbox layout; no state is kept beyond what the superclass restores.
        setContentView(R.layout.adapter_filter_checkbox);

    }
}
