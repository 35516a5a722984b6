/*
 * Turns a batch of PaymentInfo records into the body of the bank's salary-submission request,
 * which PaymentImpl.pay sends as is. The batch-level fields come from the whole array or from its
 * first element: the current date and time, the partner sequence, count, total, settlement mode
 * and summary. Each PaymentInfo then becomes one detail record, in array order. Amounts are sent
 * in fen as long values, computed by PackerUtils.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 批量代发工资请求数据打包组装
 */
class PayPacker {

    /**
     * The array must not be empty, because element 0 supplies the batch sequence, the merge flag
     * and the batch summary; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1 packer(PaymentInfo[] paymentInfos) {
        MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1 bizContent = new MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1();
        // One Date instance feeds both TranDate and TranTime, so the two fields always describe
        // the same instant, even across midnight.
        Date date = new Date();
        bizContent.setTransCode("PAYPER");//交易码 "PAYPER"
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));//交易日期 yyyyMMdd 当前日期
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));//交易时间 HHmmssSSS 当前时间
        bizContent.setLanguage("zh_CN");//语言 "zh_CN"
        // The partner sequence is the first record's batch sequence id. Status queries do not
        // reuse it: they key on the serial number the bank returns.
        bizContent.setfSeqNo(paymentInfos[0].getBankBatchSeqId());//合作方交易流水号
        bizContent.setInstrCount(paymentInfos.length);//总笔数
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(paymentInfos));//总金额 合计总金额，单位分（以分为单位，长整型格式）
        // Only the first record's merge flag is read, so the whole batch is settled by one mode:
        // "2" if merged, "0" per transaction.
        if (paymentInfos[0].is2Merge()) {//是否归并发放
            bizContent.setSettleMode("2");//归并发送
        } else {
            bizContent.setSettleMode("0");//按笔结算
        }
        bizContent.setSummaryTotal(paymentInfos[0].getExplanation());//用途/附言
        //工资明细信息
        List<MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1> rds = new ArrayList<>(16);
        for (int i = 0; i < paymentInfos.length; i++) {
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1 rd = new MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1();
            rd.setiSeqNo(paymentInfos[i].getBankSerialNo());//批次内流水号
            rd.setPayType("2");//1：借记卡，2：银行帐号，3：信用卡（对应MIS业务中相应信用卡的交易代码），4:存折、5:当下付供应链账户
            rd.setPayerAccount(paymentInfos[i].getAccNo());//付款人账号
            rd.setPayeeAccount(paymentInfos[i].getIncomeAccNo());//收款人账号/信用卡号
            rd.setPayeeCnname(paymentInfos[i].getIncomeAccName());//收款人户名
            // The same-bank flag sets ioFlag ("1" same bank, "2" other bank) and decides whether
            // bank routing data is needed.
            rd.setIoFlag(paymentInfos[i].is2SameBank() ? "1" : "2");//1.本行;2.他行
            // Only other-bank payees get a CNAPS bank number and bank name; same-bank records
            // leave both unset.
            if (!paymentInfos[i].is2SameBank()) {
                rd.setPayeeBankNo(paymentInfos[i].getIncomeCnaps());//收款行联行行号
                rd.setPayeeBankName(paymentInfos[i].getIncomeBankName());//收款行名称
            }
            rd.setCurrency(paymentInfos[i].getCurrency());//货币类型
            // longValue discards any fractional part of the number PackerUtils.getAmount returns.
            rd.setAmount(PackerUtils.getAmount(paymentInfos[i]).longValue());//金额 单位分（以分为单位，长整型格式）
            // The detail sequence id goes into both ErpSerialNo and RefNo. QueryPayParser matches
            // query rows back to records by the ErpSerialNo they return.
            rd.setErpSerialNo(paymentInfos[i].getBankDetailSeqId());//交易流水号
            rd.setRefNo(paymentInfos[i].getBankDetailSeqId());//业务参考号
            String summary = paymentInfos[i].getExplanation();
            // The text is cut to its first 20 chars, so a 25-character explanation keeps indexes 0
            // to 19. Null or empty text passes through unchanged.
            if (!StringUtils.isEmpty(summary) && summary.length() > 20) {
                //摘要内容截取为最多20个字
                summary = summary.substring(0, 20);
            }
            // The same possibly truncated text fills both the summary and the purpose.
            rd.setSummary(summary);//摘要
            rd.setPurpose(summary);//用途
            rds.add(rd);
        }
        bizContent.setRd(rds);
        return bizContent;
    }
}
