// Stand-in for the Cosmic platform's border of a control's style (kd.bos metadata).
package kd.bos.metadata.form;

public class Border {

    private String top;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
