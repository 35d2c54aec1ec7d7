package com.my.ui;

/**
 * A screen with a title bar: its layout holds a Toolbar @id/toolbar, which BaseActivity makes the
 * action bar with an up arrow that closes the screen.
 */
public class BaseTitleActivity extends BaseActivity {
}
