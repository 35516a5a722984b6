// Stand-in for the Cosmic platform's style of a control (kd.bos metadata).
package kd.bos.metadata.form;

public class Style {

    private Border border;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }
}
