// A stand-in for the JiGuang one-tap carrier sign-in SDK (JVerifyUIConfig), which no registry serves:
// the builder keeps every setting it is given, and build() takes a copy of them.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {

    private final Map<String, Object> settings;
    private final List<View> customViews;

    private JVerifyUIConfig(Builder builder) {
        settings = new LinkedHashMap<>(builder.settings);
        customViews = new ArrayList<>(builder.customViews);
    }

    @Override
    public String toString() {
        return "JVerifyUIConfig" + settings + ", customViews=" + customViews.size();
    }

    public static class Builder {

        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final List<View> customViews = new ArrayList<>();
        private final List<JVerifyUIClickCallback> customViewCallbacks = new ArrayList<>();

        /**
         * Setters here only record each value by name; the SDK's builder uses them to style its
         * sign-in page, but nothing in this stub reads them back except toString.
         */
        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder setAuthBGImgPath(String path) { return set("authBGImgPath", path); }
        public Builder setNavColor(int color) { return set("navColor", color); }
        public Builder setNavText(String text) { return set("navText", text); }
        public Builder setNavTextColor(int color) { return set("navTextColor", color); }
        public Builder setNavReturnImgPath(String path) { return set("navReturnImgPath", path); }
        public Builder setLogoWidth(int width) { return set("logoWidth", width); }
        public Builder setLogoHeight(int height) { return set("logoHeight", height); }
        public Builder setLogoHidden(boolean hidden) { return set("logoHidden", hidden); }
        public Builder setLogoOffsetY(int offset) { return set("logoOffsetY", offset); }
        public Builder setLogoImgPath(String path) { return set("logoImgPath", path); }
        public Builder setNumberColor(int color) { return set("numberColor", color); }
        public Builder setNumberSize(int size) { return set("numberSize", size); }
        public Builder setNumFieldOffsetY(int offset) { return set("numFieldOffsetY", offset); }
        public Builder setSloganTextColor(int color) { return set("sloganTextColor", color); }
        public Builder setSloganOffsetY(int offset) { return set("sloganOffsetY", offset); }
        public Builder setLogBtnText(String text) { return set("logBtnText", text); }
        public Builder setLogBtnTextColor(int color) { return set("logBtnTextColor", color); }
        public Builder setLogBtnImgPath(String path) { return set("logBtnImgPath", path); }
        public Builder setLogBtnOffsetY(int offset) { return set("logBtnOffsetY", offset); }
        public Builder setPrivacyOffsetX(int offset) { return set("privacyOffsetX", offset); }
        public Builder setPrivacyOffsetY(int offset) { return set("privacyOffsetY", offset); }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) { return set("privacyList", new ArrayList<>(list)); }
        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }
        public Builder setPrivacyNavColor(int color) { return set("privacyNavColor", color); }
        public Builder setPrivacyCheckboxSize(int size) { return set("privacyCheckboxSize", size); }
        public Builder setUncheckedImgPath(String path) { return set("uncheckedImgPath", path); }
        public Builder setCheckedImgPath(String path) { return set("checkedImgPath", path); }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            set("appPrivacyBaseColor", baseColor);
            return set("appPrivacyLinkColor", linkColor);
        }

        /**
         * finishFlag is ignored and the callback never reaches the built config, so it is never
         * called; in the SDK the view is added to the sign-in page, a click runs the callback, and
         * finishFlag closes the page.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            customViewCallbacks.add(callback);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
