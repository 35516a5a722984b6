// Stand-in for the Cosmic platform's current language (kd.bos): zh_CN here, as ResManager gives the Chinese texts.
package kd.bos.lang;

public enum Lang {
    zh_CN("zh-CN"), en_US("en-US");

    private final String langTag;

    Lang(String langTag) {
        this.langTag = langTag;
    }

    public static Lang get() {
        return zh_CN;
    }

    public String getLangTag() {
        return langTag;
    }
}
