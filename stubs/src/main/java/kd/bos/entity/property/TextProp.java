// Stand-in for the Cosmic platform's text property (kd.bos): whether it is a password, its maximum length.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    private boolean password;
    private int maxLenth;

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
