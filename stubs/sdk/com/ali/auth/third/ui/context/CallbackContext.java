// Stand-in for Alibaba's account SDK (com.ali.auth): takes the results of the SDK's own screens;
// the login stand-in opens none, so there is nothing to finish.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
