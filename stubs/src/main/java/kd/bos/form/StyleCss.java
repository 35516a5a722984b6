// Stand-in for the Cosmic platform's inline size of a shown form (kd.bos).
package kd.bos.form;

public class StyleCss {

    private String width;
    private String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
