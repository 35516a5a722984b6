// Stand-in for the Cosmic platform's code/text viewer control (kd.bos): the text it holds.
package kd.bos.form.control;

public class CodeEdit extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
