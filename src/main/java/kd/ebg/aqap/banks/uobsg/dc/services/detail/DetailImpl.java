/*
 * Serves both current and historical detail queries from stored OverseaDetail rows: it fetches
 * them by customer ID, date range, account number and currency, then maps each row to a DetailInfo
 * stamped with the request's account number, name and bank name. detail and hisDetail run the same
 * steps through parseDetail. The stored credit/debit flag decides which amount side gets the
 * amount, and one row with an unknown flag fails the whole query.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 *     说明：明细来自MT940文件解析入库的数据，这里只要根据客户、账号、币别以及交易日期区间去查询即可。
 *     余额信息这里不返回，由BalanceImpl从余额表中取。
 *
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail,IHisDetail {
    @Override
    public EBBankDetailResponse detail(BankDetailRequest bankInnerRequest) {
        LocalDate startDate = bankInnerRequest.getStartDate();
        LocalDate endDate = bankInnerRequest.getEndDate();
        EBContext ebContext = EBContext.getContext();
        OverseaDetailRepository bean = SpringContextUtil.getBean(OverseaDetailRepository.class);
        // Customer ID comes from the thread's EBContext; account number and currency come from the
        // request, so rows of other currencies on the same account are excluded.
        List<OverseaDetail> listDetails = bean.queryDetail(ebContext.getCustomID(),startDate,endDate,bankInnerRequest.getAcnt().getAccNo(),bankInnerRequest.getBankCurrency());
        List<DetailInfo> detailList = parseDetail(bankInnerRequest, listDetails);

        return new EBBankDetailResponse(detailList); // 这里只要返回交易明细即可，其他空
    }

    private List<DetailInfo> parseDetail(BankDetailRequest bankInnerRequest, List<OverseaDetail> listDetails){
        BankAcnt acnt = bankInnerRequest.getAcnt();
        // The capacity of 16 is only a starting size; the list grows to the number of stored rows.
        List<DetailInfo> detailList = new ArrayList<>(16);
        for (int i = 0; i < listDetails.size(); i++) {
            OverseaDetail overseaDetail = listDetails.get(i);
            DetailInfo di = new DetailInfo();
            di.setAccNo(acnt.getAccNo());
            di.setAccName(acnt.getAccName());
            di.setBankName(acnt.getBankName());
            di.setTransDate(overseaDetail.getTxDate());
            // Rows carry only a date, so every transaction time is midnight of its transaction
            // date.
            di.setTransTime(overseaDetail.getTxDate().atTime(0,0,0));  //默认是零时零分
            String cdFlag = overseaDetail.getCordFlag();
            BigDecimal Amount = overseaDetail.getTxAmt();
            // Matches the "CREDIT" and "DEBIT" values the MT940 handler writes from the C/D mark;
            // the comparison ignores case, and the unused side is set to zero rather than left
            // null.
            if ("CREDIT".equalsIgnoreCase(cdFlag)) {
                di.setCreditAmount(Amount);
                di.setDebitAmount(BigDecimalHelper.ZERO);
            } else if ("DEBIT".equalsIgnoreCase(cdFlag)) {
                di.setCreditAmount(BigDecimalHelper.ZERO);
                di.setDebitAmount(Amount);
            } else {
                // A null flag also lands here because equalsIgnoreCase(null) returns false; the
                // exception discards every row already mapped.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细返回未知的'借贷标志':%1$s,无法确定该笔交易的借贷类型。", "DetailImpl_0", "ebg-aqap-banks-uobsg-dc",new Object[0]), cdFlag));
            }

            String txCurrency = overseaDetail.getCurrency();
            di.setCurrency(txCurrency);
            BigDecimal balance = overseaDetail.getBalance();
            // The balance is only copied when the row has one; the MT940 handler's calcBalance
            // fills it with a running balance.
            if ( balance!= null) {
                di.setBalance(balance);
            }
            // 增加对方信息回写
            String oppAcntNo = overseaDetail.getBenefitAccNo();
            String oppAcntName = overseaDetail.getBenefitAccName();
            String oppBankName =overseaDetail.getBenefitBankName();

            // These stay null when the stored row had no tag 86 narrative or no matching marker in
            // it.
            di.setOppAccNo(oppAcntNo);
            di.setOppAccName(oppAcntName);
            di.setOppBankName(oppBankName);

            // 附言字段
            String explanination = overseaDetail.getExplanation();
            di.setExplanation(explanination);

            detailList.add(di);
        }

        return detailList;
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest bankInnerRequest) {
        LocalDate startDate = bankInnerRequest.getStartDate();
        LocalDate endDate = bankInnerRequest.getEndDate();
        EBContext ebContext = EBContext.getContext();
        OverseaDetailRepository bean = SpringContextUtil.getBean(OverseaDetailRepository.class);
        List<OverseaDetail> listDetails = bean.queryDetail(ebContext.getCustomID(),startDate,endDate,bankInnerRequest.getAcnt().getAccNo(),bankInnerRequest.getBankCurrency());
        List<DetailInfo> detailList = parseDetail(bankInnerRequest, listDetails);
        return new EBBankDetailResponse(detailList); // 这里只要返回交易明细即可，其他空
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // getBizCode is the only descriptor here that returns a value.
        return "detail";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
