/*
 * Plain screen that only shows the l_test layout, with no logic or callbacks of its own.
 */
package com.mirorex.ttat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirorex.ttat.R;

public class TestingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_test);
    }
}
