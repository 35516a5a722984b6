/*
 * Shapes text for the bank's payment messages. It splits a free-form creditor address into ISO
 * 20022 postal-address parts and cuts strings to a field's maximum length.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class Helper {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(Helper.class);


    /**
     * 拆分地址信息
     *
     * @param Cdtr_PstlAdr 父节点
     * @param address      地址信息
     */
    public static void addressSplit(Element Cdtr_PstlAdr, String address) throws EBServiceException {
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        String strtName = "";
        String BldgNumber = "";
        String twnName = "";
        String ctrySubDvsn = "";
        // An empty address adds no elements and is only logged.
        if (!StringUtils.isEmpty(address)) {
            int addressLength = address.length();
            int count = 1;
            // The loop body runs once: each branch sets addressLength to 0, advances count, or
            // throws, and the count checks run in order 1 to 4 within that pass.
            while (addressLength > 0) {
                // Addresses under 40 characters go wholly into StrtNm. Longer ones take a building
                // number from the first 16 characters, cut at their last space, or all 16 if there
                // is none. The remainder keeps that space at its start.
                if (count == 1) {
                    if (addressLength >= 40) {
                        String bldgNb = address.substring(0, 16);
                        int bldgCut = bldgNb.lastIndexOf(" ");
                        if (bldgCut < 0) {
                            bldgCut = bldgNb.length();
                        }
                        BldgNumber = bldgNb.substring(0, bldgCut);
                        address = address.substring(bldgCut, addressLength);
                        addressLength = addressLength - bldgCut;
                        count++;
                    } else {
                        strtName = address;
                        addressLength = 0;
                    }
                }
                // If 70 or more characters remain, the street name is cut at the last space within
                // 70; otherwise the whole remainder is the street. E.g. 50 characters whose last
                // space among the first 16 is at index 10: BldgNb gets characters 0–9, and the
                // remaining 40, under 70, become StrtNm.
                if (count == 2) {
                    if (addressLength >= 70) {
                        String strtNm = address.substring(0, 70);
                        int strtCut = strtNm.lastIndexOf(" ");
                        if (strtCut < 0) {
                            strtCut = strtNm.length();
                        }
                        strtName = strtNm.substring(0, strtCut);
                        address = address.substring(strtCut, addressLength);
                        addressLength = addressLength - strtCut;
                        count++;
                    } else {
                        strtName = address;
                        addressLength = 0;
                    }
                }
                // The town name takes up to 35 characters, cut the same way. Fewer than 35
                // remaining become CtrySubDvsn, while 35 or more left at that point throw, so no
                // address over 155 characters passes.
                if (count == 3) {
                    if (addressLength >= 35) {
                        String twnNm = address.substring(0, 35);
                        int twnCut = twnNm.lastIndexOf(" ");
                        if (twnCut < 0) {
                            twnCut = twnNm.length();
                        }
                        twnName = twnNm.substring(0, twnCut);
                        address = address.substring(twnCut, addressLength);
                        addressLength = addressLength - twnCut;
                        count++;
                    } else {
                        twnName = address.substring(0, addressLength);
                        addressLength = 0;
                    }
                }
                if (count == 4) {
                    if (addressLength < 35) {
                        ctrySubDvsn = address.substring(0, addressLength);
                        addressLength = 0;
                    } else {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("地址超长", "Helper_0", "ebg-aqap-banks-hsbl-dc", new Object[0]));
                    }
                }
            }
            // Only non-empty parts are attached, in the order StrtNm, BldgNb, TwnNm, CtrySubDvsn,
            // each in the pain.001 namespace above.
            if (!StringUtils.isEmpty(strtName)) {
                JDomUtils.addChild(Cdtr_PstlAdr, "StrtNm", strtName).setNamespace(ns1);
            }
            if (!StringUtils.isEmpty(BldgNumber)) {
                JDomUtils.addChild(Cdtr_PstlAdr, "BldgNb", BldgNumber).setNamespace(ns1);
            }
            if (!StringUtils.isEmpty(twnName)) {
                JDomUtils.addChild(Cdtr_PstlAdr, "TwnNm", twnName).setNamespace(ns1);
            }
            if (!StringUtils.isEmpty(ctrySubDvsn)) {
                JDomUtils.addChild(Cdtr_PstlAdr, "CtrySubDvsn", ctrySubDvsn).setNamespace(ns1);
            }
        } else {
            logger.error("地址信息为空！");
        }
    }

    /**
     * 根据前置机字段最大长度格式化字符串
     *
     * @param message 字符串
     * @param length  最大长度
     * @return
     */
    public static String formatStringByLength(String message, Integer length) {
        // Truncates by Java char count. Null or empty text, a null or negative length, or text
        // within the limit is returned unchanged; e.g. ("ABCDEF", 4) gives "ABCD".
        if (!StringUtils.isEmpty(message) && length != null && length >= 0 && message.length() > length) {
            message = message.substring(0, length);
        }
        return message;
    }
}
