// Stand-in for the Cosmic platform's ways of showing a form (kd.bos): in a modal dialog or a new main tab.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewWindow, InCurrentForm
}
