/*
 * Builds the head element placed at the front of each request, holding the current date and time,
 * the business type, an empty token and a sequence number.
 */
package kd.ebg.aqap.banks.hsbl.dc.service;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HSBL_DC_Packer {

    /**
     * Takes the sequence from the current request context's bank request sequence, so a request
     * context must already be set.
     */
    public static Element createHead(String bizType) throws EBServiceException {
        String seqno = RequestContextUtils.getRequestContext().getBankRequestSeq();

        return createHead(bizType, seqno);
    }

    public static Element createHead(String bizType, String seqno) throws EBServiceException {
        Element head = new Element("head");
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date()));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date()));
        JDomUtils.addChild(head, "bizType", bizType);
        // The token element is always written, but with empty text.
        JDomUtils.addChild(head, "token", "");
        JDomUtils.addChild(head, "sequence", seqno);
        return head;
    }
}
