package com.my.ui;

/**
 * The title-bar screen base of the login screens.
 */
public class BaseTitleActivity2 extends BaseActivity {
}
