// Stand-in for JVerification (cn.jiguang.verifysdk.api): the look of the one-click login page.
// The stand-in shows no such page, so the settings are only taken.
package cn.jiguang.verifysdk.api;

import android.view.View;

public class JVerifyUIConfig {

    private JVerifyUIConfig() {
    }

    public static class Builder {

        public Builder setSloganTextColor(int value) {
            return this;
        }

        public Builder setSloganTextSize(int value) {
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            return this;
        }

        public Builder setNumberColor(int value) {
            return this;
        }

        public Builder setLogoOffsetY(int value) {
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            return this;
        }

        public Builder setLogoWidth(int value) {
            return this;
        }

        public Builder setLogoHeight(int value) {
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            return this;
        }

        public Builder setLogoImgPath(String value) {
            return this;
        }

        public Builder setNavTransparent(boolean value) {
            return this;
        }

        public Builder setNavReturnImgPath(String value) {
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            return this;
        }

        public Builder setLogBtnImgPath(String value) {
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            return this;
        }

        public Builder setLogBtnText(String value) {
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            return this;
        }

        public Builder setPrivacyTopOffsetY(int value) {
            return this;
        }

        public Builder setPrivacyOffsetX(int value) {
            return this;
        }

        public Builder setPrivacyCheckboxSize(int value) {
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean value) {
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public Builder setPrivacyText(String before, String and, String separator, String after) {
            return this;
        }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            return this;
        }

        /**
         * In this stub, build returns a config that keeps none of the values passed to the
         * setters, while the SDK's builder carries them into the look of the login page.
         */
        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
