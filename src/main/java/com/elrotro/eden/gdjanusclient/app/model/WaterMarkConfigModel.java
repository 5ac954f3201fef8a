/*
 * Holds watermark text styling: a font size, an RGBA colour array and a paint style, with defaults
 * of 12, white at 0.15 opacity, and FILL. getHexColor packs the array into an ARGB int, and
 * getFontStyle and showShadow both test for white and give matching answers.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.graphics.Paint;

import java.math.BigInteger;

/**
 * 水印配置model
 */
public class WaterMarkConfigModel {
    /**
     * 字体大小
     */
    public int fontSize = 12;

    /**
     * 字体颜色值（rgb + 展示透明度）
     */
    public float[] fontRGBAColor = {255, 255, 255, 0.15f};

    /**
     * 字体样式
     */
    public Paint.Style fontStyle = Paint.Style.FILL;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * 获取16进制色号 ARGB
     */
    public int getHexColor() {
        float[] fontColor = fontRGBAColor;
        int R, G, B, A;
        R = fontColor.length > 0 ? (int) fontColor[0] : 255;
        G = fontColor.length > 1 ? (int) fontColor[1] : 255;
        B = fontColor.length > 2 ? (int) fontColor[2] : 255;
        // Missing entries fall back to 255 for each colour and to (int)(255*0.7f)=178 for alpha;
        // the default alpha of 0.15 gives (int)38.25=38.
        A = fontColor.length > 3 ? (int) (fontColor[3] * 255) : (int) (255 * 0.7f);

        String red = String.format("%02X", R);
        String green = String.format("%02X", G);
        String blue = String.format("%02X", B);
        String alpha = String.format("%02X", A);
        String hexColor = alpha + red + green + blue;
        // Example: {255,255,255,0.15f} gives "26FFFFFF", which is 0x26FFFFFF. When alpha is above
        // 0x7F the parsed value exceeds int range, and intValue keeps the low 32 bits, giving the
        // negative int form of an ARGB colour.
        return new BigInteger(hexColor, 16).intValue();
    }

    public float[] getFontRGBAColor() {
        return fontRGBAColor;
    }

    public void setFontRGBAColor(float[] fontRGBAColor) {
        this.fontRGBAColor = fontRGBAColor;
    }

    public Paint.Style getFontStyle() {
        // Returns STROKE when red, green and blue are all 255 and the configured style otherwise,
        // which are exactly the cases where showShadow is true; arrays with two or fewer entries
        // keep the configured style.
        return fontRGBAColor.length <= 2 || ((int) fontRGBAColor[0]) != 255 || ((int) fontRGBAColor[1]) != 255 || ((int) fontRGBAColor[2]) != 255 ? this.fontStyle : Paint.Style.STROKE;
    }

    public boolean showShadow() {
        return fontRGBAColor.length > 2 && ((int) fontRGBAColor[0]) == 255 && ((int) fontRGBAColor[1]) == 255 && ((int) fontRGBAColor[2]) == 255;
    }

    public void setFontStyle(Paint.Style fontStyle) {
        this.fontStyle = fontStyle;
    }
}
