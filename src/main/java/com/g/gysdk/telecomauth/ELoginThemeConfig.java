package com.g.gysdk.telecomauth;

import android.graphics.Typeface;

/**
 * 授权页的样式; 图片以资源名给出, 尺寸与偏移的单位为 dp, 字号为 sp
 */
public class ELoginThemeConfig {
    final Builder builder;

    private ELoginThemeConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        String authVideoBGPath;
        int statusBarColor;
        int navigationBarColor;
        boolean lightStatusBar;
        int navColor;
        int navHeight;
        boolean navTransparent;
        boolean navHidden;
        String navText;
        int navTextColor;
        int navTextSize;
        boolean navTextNormal;
        String webNavText;
        int webNavTextColor;
        int webNavTextSize;
        Typeface navTextTypeface;
        Typeface webNavTextTypeface;
        String navReturnImg;
        int navReturnWidth;
        int navReturnHeight;
        boolean navReturnHidden;
        int navReturnOffsetX;
        String logoImg;
        int logoWidth;
        int logoHeight;
        boolean logoHidden;
        int logoOffsetY;
        int logoOffsetYB;
        int logoOffsetX;
        int numberColor;
        int numberSize;
        int numberOffsetY;
        int numberOffsetYB;
        int numberOffsetX;
        String switchText;
        int switchColor;
        int switchSize;
        boolean switchHidden;
        int switchOffsetY;
        int switchOffsetYB;
        int switchOffsetX;
        Typeface switchTypeface;
        String logBtnImg;
        int logBtnWidth;
        int logBtnHeight;
        int logBtnOffsetY;
        int logBtnOffsetYB;
        int logBtnOffsetX;
        String logBtnText;
        int logBtnTextColor;
        int logBtnTextSize;
        int sloganColor;
        int sloganSize;
        int sloganOffsetY;
        int sloganOffsetYB;
        int sloganOffsetX;
        Typeface sloganTypeface;
        int privacyWidth;
        int privacyOffsetY;
        int privacyOffsetYB;
        int privacyOffsetX;
        String uncheckedImg;
        String checkedImg;
        boolean privacyChecked;
        int checkBoxWidth;
        int checkBoxHeight;
        int privacyBaseColor;
        int privacyClauseColor;
        int privacyTextSize;
        String[] privacyTexts;
        Typeface privacyBaseTypeface;
        Typeface privacyClauseTypeface;
        String[] privacyClauses;
        String unCheckedToastText;

        public Builder setAuthVideoBGPath(String path) {
            authVideoBGPath = path;
            return this;
        }

        public Builder setStatusBar(int statusBarColor, int navigationBarColor, boolean lightStatusBar) {
            this.statusBarColor = statusBarColor;
            this.navigationBarColor = navigationBarColor;
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean transparent, boolean hidden) {
            navColor = color;
            navHeight = height;
            navTransparent = transparent;
            navHidden = hidden;
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean normal, String webText, int webColor, int webSize) {
            navText = text;
            navTextColor = color;
            navTextSize = size;
            navTextNormal = normal;
            webNavText = webText;
            webNavTextColor = webColor;
            webNavTextSize = webSize;
            return this;
        }

        public Builder setAuthNavTextViewTypeface(Typeface typeface, Typeface webTypeface) {
            navTextTypeface = typeface;
            webNavTextTypeface = webTypeface;
            return this;
        }

        public Builder setAuthNavReturnImgView(String img, int width, int height, boolean hidden, int offsetX) {
            navReturnImg = img;
            navReturnWidth = width;
            navReturnHeight = height;
            navReturnHidden = hidden;
            navReturnOffsetX = offsetX;
            return this;
        }

        public Builder setLogoImgView(String img, int width, int height, boolean hidden, int offsetY, int offsetYB, int offsetX) {
            logoImg = img;
            logoWidth = width;
            logoHeight = height;
            logoHidden = hidden;
            logoOffsetY = offsetY;
            logoOffsetYB = offsetYB;
            logoOffsetX = offsetX;
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetYB, int offsetX) {
            numberColor = color;
            numberSize = size;
            numberOffsetY = offsetY;
            numberOffsetYB = offsetYB;
            numberOffsetX = offsetX;
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetYB, int offsetX) {
            switchText = text;
            switchColor = color;
            switchSize = size;
            switchHidden = hidden;
            switchOffsetY = offsetY;
            switchOffsetYB = offsetYB;
            switchOffsetX = offsetX;
            return this;
        }

        public Builder setSwitchViewTypeface(Typeface typeface) {
            switchTypeface = typeface;
            return this;
        }

        public Builder setLogBtnLayout(String img, int width, int height, int offsetY, int offsetYB, int offsetX) {
            logBtnImg = img;
            logBtnWidth = width;
            logBtnHeight = height;
            logBtnOffsetY = offsetY;
            logBtnOffsetYB = offsetYB;
            logBtnOffsetX = offsetX;
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            logBtnText = text;
            logBtnTextColor = color;
            logBtnTextSize = size;
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetYB, int offsetX) {
            sloganColor = color;
            sloganSize = size;
            sloganOffsetY = offsetY;
            sloganOffsetYB = offsetYB;
            sloganOffsetX = offsetX;
            return this;
        }

        public Builder setSloganViewTypeface(Typeface typeface) {
            sloganTypeface = typeface;
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetYB, int offsetX) {
            privacyWidth = width;
            privacyOffsetY = offsetY;
            privacyOffsetYB = offsetYB;
            privacyOffsetX = offsetX;
            return this;
        }

        public Builder setPrivacyCheckBox(String uncheckedImg, String checkedImg, boolean checked, int width, int height) {
            this.uncheckedImg = uncheckedImg;
            this.checkedImg = checkedImg;
            privacyChecked = checked;
            checkBoxWidth = width;
            checkBoxHeight = height;
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            privacyBaseColor = baseColor;
            privacyClauseColor = clauseColor;
            privacyTextSize = size;
            return this;
        }

        /**
         * 隐私条款文字: 开头, 第一与第二条款间, 第二与第三条款间, 结尾
         */
        public Builder setPrivacyTextView(String text1, String text2, String text3, String text4) {
            privacyTexts = new String[]{text1, text2, text3, text4};
            return this;
        }

        public Builder setPrivacyClauseViewTypeface(Typeface baseTypeface, Typeface clauseTypeface) {
            privacyBaseTypeface = baseTypeface;
            privacyClauseTypeface = clauseTypeface;
            return this;
        }

        /**
         * 至多三个条款, 各为名称与网址; 名称为空的不显示
         */
        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) {
            privacyClauses = new String[]{name1, url1, name2, url2, name3, url3};
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(String text) {
            unCheckedToastText = text;
            return this;
        }

        public ELoginThemeConfig build() {
            return new ELoginThemeConfig(this);
        }
    }
}
