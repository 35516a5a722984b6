// Stand-in for the Cosmic platform's multi-line text field metadata (kd.bos metadata).
package kd.bos.metadata.entity.commonfield;

public class LargeTextField extends TextField {
}
