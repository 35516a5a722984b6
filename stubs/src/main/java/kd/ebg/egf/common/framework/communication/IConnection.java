// Stand-in for the EBG framework's (kd.ebg.egf) connection to a bank front: open, then write the request and read the answer.
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection {

    void openConnection();

    OutputStream getOutputStream();

    InputStream getInputStream();

    String getUrl();
}
