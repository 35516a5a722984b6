/*
 * Pretreatment base that decides which adapter class handles a current-and-fixed record.
 * completeBusiImplInfo maps the record's sub-business type to one of five abstract getters, each
 * implemented by a bank-specific subclass. It stores the returned class name on the record. An
 * unknown type, a null name or an empty name each raise a service exception, so a record leaves
 * this step only with a non-empty implementation class set. appendData in the interface delegates
 * here.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.constant.CurAndFixedBizType;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {

    @Override
    public void completeBusiImplInfo(CurAndFixedInfo curAndFixedInfo) {
        String subBizType = curAndFixedInfo.getSubBizType();
        String implClass = null;
        String bizName   = null;
        // Matching ignores case, so "FixedToCurrent" selects the fixed-to-current getter.
        // subBizType must be non-null, or this call throws a NullPointerException.
        if (subBizType.equalsIgnoreCase("currentToFixed")) {
            implClass = getCurToFixedImplClassName();
            bizName = CurAndFixedBizType.CURRENT_TO_FIXED.getName();
        } else if (subBizType.equalsIgnoreCase("fixedToCurrent")) {
            implClass = getFixedToCurImplClassName();
            bizName = CurAndFixedBizType.FIXED_TO_CURRENT.getName();
        } else if (subBizType.equalsIgnoreCase("currentToNotice")) {
            implClass = getCurToNoticeImplClassName();
            bizName = CurAndFixedBizType.CURRENT_TO_NOTICE.getName();
        } else if (subBizType.equalsIgnoreCase("noticeToCurrent")) {
            implClass = getNoticeToCurImplClassName();
            bizName = CurAndFixedBizType.NOTICE_TO_CURRENT.getName();
        } else if (subBizType.equalsIgnoreCase("withdrawFromNAcc")) {
            implClass = getWithDrawNoticeBalImplClassName();
            bizName = CurAndFixedBizType.WITHDRAW_NTS_BAL.getName();
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "未找到%s业务的实现类型。",
                    "AbstractCurAndFiexdPretreatImpl_5",
                    "ebg-aqap-business",
                    new Object[0]),
                    subBizType));
        }

        // A null from a getter means the bank offers no adapter for this conversion. The message
        // names the business by its display name rather than by the raw type string.
        if(implClass == null){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "该银行不支持%s业务",
                    "AbstractCurAndFiexdPretreatImpl_6",
                    "ebg-aqap-business",
                    new Object[0]),
                    bizName));
        }

        setImplClass(curAndFixedInfo, implClass, subBizType);
    }

    private void setImplClass(CurAndFixedInfo curAndFixedInfo, String implClass, String subBizType) {
        // Catches an empty name, which passes the null check above, and reports it as an
        // unresolved type.
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "未找到%s业务的实现类型。",
                    "AbstractCurAndFiexdPretreatImpl_5",
                    "ebg-aqap-business",
                    new Object[0]),
                    subBizType));
        } else {
            curAndFixedInfo.setImplClassName(implClass);
        }
    }

    @Override
    public boolean match(CurAndFixedInfo curAndFixedInfo) {
        return true;
    }

    /**
     * Each of these returns the adapter class name for one conversion, or null when the bank does
     * not support it.
     */
    public abstract String getCurToFixedImplClassName();

    public abstract String getFixedToCurImplClassName();

    public abstract String getCurToNoticeImplClassName();

    public abstract String getNoticeToCurImplClassName();

    public abstract String getWithDrawNoticeBalImplClassName();

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        // Pretreatment only fills record fields, so this service entry point does no bank exchange
        // and returns null.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "cw";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定活互转业务适配类",
                "AbstractCurAndFiexdPretreatImpl_4",
                "ebg-aqap-business",
                new Object[0]);
    }

}
