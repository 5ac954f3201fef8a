/*
 * Holds a watermark text template plus per-platform style configs, and turns the template into
 * display lines. getConfig picks the Android config, then the default one, then a fresh
 * WaterMarkConfigModel; the web, iOS and WeChat configs are only stored. getContentWithTemplate
 * takes the text from getContent, substitutes ${field} placeholders from a WaterMarkTemplate by
 * reflection, splits the text on line breaks and chops each line into chunks.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WaterMarkModel {
    /**
     * 默认水印内容
     */
    private static final String DEFAULT_WATER_MARK_CONTENT = "${displayRole} ${displayName}\\n" +
            "本视频仅限${tenantName}使用，禁止传播\\n" +
            "违者追究法律责任";

    private String content;

    /**
     * 默认的水印配置
     */
    private WaterMarkConfigModel configOfDefault;

    /**
     * web的水印配置
     */
    private WaterMarkConfigModel configOfWeb;

    /**
     * ios的水印配置
     */
    private WaterMarkConfigModel configOfIos;

    /**
     * 微信小程序的水印配置
     */
    private WaterMarkConfigModel configOfWechat;

    /**
     * android的水印配置
     */
    private WaterMarkConfigModel configOfAndroid;

    public WaterMarkModel() {

    }


    /**
     * 获取水印配置（优先度：android > default）
     */
    public WaterMarkConfigModel getConfig() {
        if (configOfAndroid != null) {
            return getConfigOfAndroid();
        } else if (this.configOfDefault != null) {
            return getConfigOfDefault();
        } else {
            // A new instance is created on each call, so changes made to it are not kept by this
            // model.
            return new WaterMarkConfigModel();
        }
    }

    /**
     * 获取水印内容
     */
    public String getContent() {
        // Null content falls back to the default template; an empty string is returned as it is.
        return this.content == null ? DEFAULT_WATER_MARK_CONTENT : this.content;
    }

    /**
     * 根据模板动态获取水印内容
     */
    public List<String> getContentWithTemplate(WaterMarkTemplate template, int dynamicNumInOneLine) {
        String content = getContent();

        // Each declared field's name becomes a placeholder, so field tenantName replaces every
        // ${tenantName}. A null field value leaves its placeholder in the text.
        for (Field field : template.getClass().getDeclaredFields()) {
            try {
                String value = (String) field.get(template);
                if (value != null) {
                    content = content.replace("${" + field.getName() + "}", value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // 通过换行符分割
        List<String> dynamicStrList = Arrays.asList(content.split("(\\\\n|\n)"));

        // 填充超出长度的字符串显示
        List<String> lines = new ArrayList<>();
        for (String line : dynamicStrList) {
            char[] chars = line.toCharArray();
            String oneLineStr = "";
            // Example with dynamicNumInOneLine 3 and the line "abcdefg": indexes 2 and 5 start new
            // chunks, giving "ab", "cde" and "fg". An empty line adds nothing and a one-character
            // line is added whole. For lines of three or more characters the modulo divides by
            // dynamicNumInOneLine, so a value of zero throws ArithmeticException.
            for (int i = 0; i < chars.length; i++) {
                // 结尾
                if (i == (chars.length - 1)) {
                    lines.add(oneLineStr + chars[i]);
                    oneLineStr = "";
                } else if (i != 0 && ((i + 1) % dynamicNumInOneLine) == 0) {
                    // 换行
                    lines.add(oneLineStr);
                    oneLineStr = "" + chars[i];
                } else {
                    oneLineStr = oneLineStr + chars[i];
                }
            }
        }
        return lines;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public WaterMarkConfigModel getConfigOfDefault() {
        return configOfDefault;
    }

    public void setConfigOfDefault(WaterMarkConfigModel configOfDefault) {
        this.configOfDefault = configOfDefault;
    }

    public WaterMarkConfigModel getConfigOfWeb() {
        return configOfWeb;
    }

    public void setConfigOfWeb(WaterMarkConfigModel configOfWeb) {
        this.configOfWeb = configOfWeb;
    }

    public WaterMarkConfigModel getConfigOfIos() {
        return configOfIos;
    }

    public void setConfigOfIos(WaterMarkConfigModel configOfIos) {
        this.configOfIos = configOfIos;
    }

    public WaterMarkConfigModel getConfigOfWechat() {
        return configOfWechat;
    }

    public void setConfigOfWechat(WaterMarkConfigModel configOfWechat) {
        this.configOfWechat = configOfWechat;
    }

    public WaterMarkConfigModel getConfigOfAndroid() {
        return configOfAndroid;
    }

    public void setConfigOfAndroid(WaterMarkConfigModel configOfAndroid) {
        this.configOfAndroid = configOfAndroid;
    }


    /**
     * 水印模板
     * {displayRole} - 显示角色
     * {displayName} - 显示名称
     * {tenantName} - 租户名称
     */
    public static class WaterMarkTemplate {
        /**
         * getContentWithTemplate reads these public String fields by reflection, so a field added
         * here becomes a placeholder named after it, and a field that is not a String fails the
         * uncaught cast there.
         */
        public String displayRole;
        public String displayName;
        public String tenantName;

        public WaterMarkTemplate(String displayRole, String displayName, String tenantName) {
            this.displayRole = displayRole;
            this.displayName = displayName;
            this.tenantName = tenantName;
        }
    }


}
