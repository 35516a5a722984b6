// Stand-in for the Cosmic platform's SMS sender (kd.bos). There is no SMS gateway here: it sends nothing, logs the
// message and answers false (not sent), which callers record as the send result.
package kd.bos.login.utils.sms.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDSMSSender {

    private static final Logger LOG = LoggerFactory.getLogger(KDSMSSender.class);

    public boolean sendMessage(String mobiles, String message, String signature) {
        LOG.info("No SMS gateway, not sent to {}: 【{}】{}", mobiles, signature, message);
        return false;
    }
}
