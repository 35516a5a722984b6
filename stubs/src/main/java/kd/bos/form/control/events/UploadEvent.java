// Stand-in for the Cosmic platform's event of files uploaded to (or removed from) an attachment panel (kd.bos): each
// url is a map with at least "url" (and "name").
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
