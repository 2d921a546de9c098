package com.service.ihro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.service.ihro.Fragment.DashBoard;

/**
 * Home screen. Its R.id.contentPanel holds DashBoard first, and then whichever service screen is
 * opened from it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation. After a recreate the fragment manager restores whatever screen
        // was showing, and replacing it would drop back to the menu.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentPanel, new DashBoard(), "Home_fragment").commit();
        }
    }
}
