/*
 * Static helpers for parsing bank responses: converting cent amounts to yuan, checking response
 * codes, and reading required XML children. Each check throws a service exception whose localized
 * message names the bank, the account or business name, and the failing code or missing node. Most
 * helpers read the bank account and business name from the current EBContext. One checkRspCode
 * overload takes them as arguments instead and blanks out nulls.
 */
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.jdom2.Element;
import org.springframework.util.StringUtils;

/**
 * 提供常用的解析逻辑方法
 */
public class ParserUtils {

    /**
     * Scale-2 constants, so division results keep two decimal places.
     */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100.00");
    public static final BigDecimal ZERO = new BigDecimal("0.00");

    /**
     * 将以分为单位的金额字符串转为元
     */
    public static BigDecimal convertCentStr2Yuan(String s) {
        if (s == null) {
            return null;
        }
        if (s.equals("")) {
            return null;
        }
        // The input is trimmed before parsing. Division by 100 at scale 2 with ROUND_UP rounds
        // away from zero, so "12345" gives 123.45 and a fractional cent like "1.5" gives 0.02, not
        // 0.01.
        return new BigDecimal(s.trim()).divide(ONE_HUNDRED, 2, BigDecimal.ROUND_UP);
    }

    public static void checkRspCode(BankResponse rsp, String successCode) {
        // successCode must be non-null; a null response code from the bank always fails the check.
        if(!successCode.equals(rsp.getResponseCode())){
            EBContext context = EBContext.getContext();
            String bankName = context.getBankAcnt().getBankName();
            String bizName = context.getBizName();
            String errorMsg = String.format(ResManager.loadKDString("%1$s账号%2$s", "ParserUtils_8", "ebg-aqap-common"), bankName, context.getBankAcnt().getAccNo() + bizName);
            errorMsg+=String.format(ResManager.loadKDString("失败 ,银行返回 :%s", "ParserUtils_9", "ebg-aqap-common"),rsp.getResponseCode()+" "+rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    /**
     * Takes the account and business name as arguments, so it works without EBContext. nullAsBlank
     * keeps the literal "null" out of the message.
     */
    public static void checkRspCode(BankAcnt acnt, String bizName,BankResponse rsp, String successCode) {
        if(!successCode.equals(rsp.getResponseCode())){
            String errorMsg = String.format(ResManager.loadKDString("%1$s账号%2$s", "ParserUtils_8", "ebg-aqap-common"),
                    nullAsBlank(acnt.getBankName()),nullAsBlank(acnt.getAccNo())+ nullAsBlank(bizName));
            errorMsg+=String.format(ResManager.loadKDString("业务操作失败 ,银行返回 :%s", "ParserUtils_10", "ebg-aqap-common"),rsp.getResponseCode()+" "+rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    /**
     * Treats both null and "" as blank.
     */
    private static String nullAsBlank(String msg) {
        return StringUtils.isEmpty(msg) ? "" : msg;
    }

    /**
     * 校验xml元素，子元素不能为空，不去除左右空格
     */
    public static String  checkUnNullableElementUnTrim(Element parent, String childName) {

        // The untrimmed text is returned, so a whitespace-only value passes. A missing child and
        // an empty text both throw.
        String childValue = parent.getChildText(childName);
        if (StringUtils.isEmpty(childValue)) {
            EBContext context = EBContext.getContext();
            String bankName = context.getBankAcnt().getBankName();
            String bizName = context.getBizName();
            throw EBExceiptionUtil.serviceException
                    (String.format(ResManager.loadKDString("%1$s返回报文格式错误,%2$s", "ParserUtils_11", "ebg-aqap-common"), bankName+bizName, parent.getName())
                    + String.format(ResManager.loadKDString("中不含%s节点", "ParserUtils_12", "ebg-aqap-common"), childName));
        } else {
            return childValue;
        }
    }

    public static String checkUnNullableElement(Element parent, String childName) {

        // The text is trimmed before the check, so a value of only spaces counts as empty and
        // throws.
        String childValue = parent.getChildTextTrim(childName);
        if (StringUtils.isEmpty(childValue)) {
            EBContext context = EBContext.getContext();
            String bankName = context.getBankAcnt().getBankName();
            String bizName = context.getBizName();
            throw EBExceiptionUtil.serviceException
                    (String.format(ResManager.loadKDString("%1$s返回报文格式错误%2$s", "ParserUtils_13", "ebg-aqap-common"), bankName+bizName, parent.getName())
                    + "，" + String.format(ResManager.loadKDString("中不含%s节点", "ParserUtils_12", "ebg-aqap-common"), childName));
        } else {
            return childValue;
        }
    }

    public static String getUnNullElementTextValue(Element parent, String childName, String tips) {
        String childValue = parent.getChildTextTrim(childName);
        // Only a missing child (null) throws; a present but empty child returns "". tips is added
        // to the message to describe the field.
        if (null == childValue) {
            EBContext context = EBContext.getContext();
            String bankName = context.getBankAcnt().getBankName();
            String bizName = context.getBizName();
            throw EBExceiptionUtil.serviceException
                    (String.format(ResManager.loadKDString("%1$s返回报文格式错误,%2$s", "ParserUtils_11", "ebg-aqap-common"), bankName+bizName, parent.getName())
                    + String.format(ResManager.loadKDString("中不含%1$s(%2$s)节点", "ParserUtils_14", "ebg-aqap-common"), childName, tips));
        } else {
            return childValue;
        }
    }

    public static Element getUnNullChildElement(Element parent, String childName) {
        // Returns the first child with this name and throws when none exists; unlike the text
        // helpers, it does not check the child's content.
        final Element body = parent.getChild(childName);
        if (null == body) {
            EBContext context = EBContext.getContext();
            String bankName = context.getBankAcnt().getBankName();
            String bizName = context.getBizName();
            throw EBExceiptionUtil.serviceException
                    (String.format(ResManager.loadKDString("%1$s返回报文格式错误,%2$s", "ParserUtils_11", "ebg-aqap-common"),
                            bankName+bizName, parent.getName())
                    + String.format(ResManager.loadKDString("中不含%s元素.", "ParserUtils_15", "ebg-aqap-common"), childName));
        }
        return body;
    }
}
