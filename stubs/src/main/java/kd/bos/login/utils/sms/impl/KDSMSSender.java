// Stand-in for the Cosmic platform's SMS sender (kd.bos). There is no SMS gateway here: a message is handed to this
// stand-in gateway, which keeps it in memory (read with sent(), emptied with clear()) and logs it, and answers true
// (accepted), as the platform's sender does when its gateway takes the message. Nothing leaves the machine.
package kd.bos.login.utils.sms.impl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDSMSSender {

    private static final Logger LOG = LoggerFactory.getLogger(KDSMSSender.class);
    private static final List<String[]> SENT = new ArrayList<>();

    public boolean sendMessage(String mobiles, String message, String signature) {
        synchronized (SENT) {
            SENT.add(new String[] {mobiles, message, signature});
        }
        LOG.info("SMS to {}: 【{}】{}", mobiles, signature, message);
        return true;
    }

    /** The messages sent so far, oldest first: {mobiles, message, signature}. */
    public static List<String[]> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clear() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
