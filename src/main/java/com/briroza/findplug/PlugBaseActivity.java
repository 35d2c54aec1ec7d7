package com.briroza.findplug;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plug's screens.
 */
public class PlugBaseActivity extends AppCompatActivity {
}
