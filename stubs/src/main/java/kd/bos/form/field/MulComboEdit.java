// Stand-in for the Cosmic platform's multi-select combo field editor (kd.bos).
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
