// Stand-in for the Cosmic platform's hyperlink listener of an entry grid (kd.bos).
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
