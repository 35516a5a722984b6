// Stand-in for the Cosmic platform's label (kd.bos): the text it shows.
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
