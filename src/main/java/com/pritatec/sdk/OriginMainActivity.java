/*
 * Thin subclass of the game's MainActivity whose onCreate only delegates; ImplBaseMainActivity
 * builds on it.
 */
package com.pritatec.sdk;

import android.os.Bundle;

import com.ds.dnwbdcs.MainActivity;

public class OriginMainActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
