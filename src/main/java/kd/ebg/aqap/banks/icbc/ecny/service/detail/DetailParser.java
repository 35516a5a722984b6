/*
 * Converts one page of a detail response into DetailInfo records. For a successful response, each
 * record becomes one entry holding the account and counterparty fields, the transaction date and
 * time, and a JSON string of identifiers. It also gets a combined explanation and amounts
 * converted from hundredths. An empty or missing record list gives an empty list, and an
 * unsuccessful response throws a service exception.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.detail;

import com.icbc.api.response.MybankEnterprisePayQdcdetailResponseV1;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.service.util.OppType;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

/**
 * 交易明细查询,解析银行返回的明细信息
 */
class DetailParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailParser.class);

    /**
     *交易明细查询,解析银行返回的明细信息
     * @param rqst 请求参数
     * @param response 返回参数
     * @return List<DetailInfo> 响应参数
     *
     */
    public static List<DetailInfo> parse(BankDetailRequest rqst, MybankEnterprisePayQdcdetailResponseV1 response) {
        List<DetailInfo> list = new ArrayList();
        if (response.isSuccess()) {
            List<MybankEnterprisePayQdcdetailResponseV1.MybankEnterprisePayQdcdetailResponseRdV1> responseRds = response.getRd();
            if (responseRds != null && responseRds.size() != 0) {
                for (MybankEnterprisePayQdcdetailResponseV1.MybankEnterprisePayQdcdetailResponseRdV1 rd : responseRds) {
                    DetailInfo info = new DetailInfo();
                    // The account number comes from the response header, while the account name
                    // comes from the request's account.
                    info.setAccNo(response.getAccountNo());
                    info.setAccName(rqst.getAcnt().getAccName());
                    info.setCurrency(rd.getCurrency());
                    info.setOppAccNo(rd.getCpMediumNo());
                    info.setOppAccName(rd.getRecipName());
                    String type = rd.getCpType();
                    rd.getCashf();
                    // The counterparty bank name is derived from the counterparty type code
                    // through OppType.
                    info.setOppBankName(OppType.INSTANCE.convert2Bank(type));
                    String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
                    // Normally busiDate (yyyy-MM-dd) and busiTime (HH:mm:ss) are joined with no
                    // separator, which is why the pattern has none between dd and HH.
                    if(StringUtils.isEmpty(signDate4Test)) {
                        try {
                            info.setTransDate(LocalDate.parse(rd.getBusiDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                            info.setTransTime(LocalDateTime.parse(rd.getBusiDate() + rd.getBusiTime(), DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss")));
                        }catch (Exception e){
                            logger.error("交易时间转换异常："+e);
                        }
                    }else {
                        // With signDate4Test set, the bank's date is ignored: the date is today,
                        // and the time is today's yyyyMMdd joined with the bank's time.
                        try {
                            info.setTransDate(LocalDate.now());
                            String date  = DateTimeUtils.format(new Date(), "yyyyMMdd");
                            info.setTransTime(LocalDateTime.parse(date + rd.getBusiTime(), DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss")));
                        }catch (Exception e){
                            logger.error("交易时间转换异常："+e);
                        }
                    }
                    // The raw date and time strings plus orderId and relReqId are kept as JSON
                    // text on the record.
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("Date",rd.getBusiDate());
                    jsonObject.put("Time",rd.getBusiTime());
                    jsonObject.put("orderId",rd.getOrderId());
                    jsonObject.put("relReqId",rd.getRelReqId());
                    info.setJsonMap(jsonObject.toString());
                    // Summary, remark and postscript are joined with hyphens; a null part appears
                    // as the text "null".
                    info.setExplanation(rd.getSummary()+"-"+rd.getRemark()+"-"+rd.getPostScript());
                    Long payamt = rd.getTranAmount();
                    BigDecimal totalFee = new BigDecimal(payamt);
                    String loan = rd.getRpflag();
                    // rpflag "1" puts the amount on the credit side, and any other value,
                    // including null, puts it on the debit side, with the other side set to zero;
                    // 2500 with "1" gives credit 25 and debit 0.
                    if ("1".equals(loan)) {
                        info.setCreditAmount(BigDecimalHelper.div(totalFee, new BigDecimal("100.00")));
                        info.setDebitAmount(BigDecimalHelper.ZERO);
                    } else {
                        info.setDebitAmount(BigDecimalHelper.div(totalFee, new BigDecimal("100.00")));
                        info.setCreditAmount(BigDecimalHelper.ZERO);
                    }
                    // A missing running balance becomes zero instead of failing the record.
                    info.setBalance(rd.getBalance() == null ? BigDecimalHelper.ZERO : BigDecimalHelper.div(new BigDecimal(rd.getBalance()), new BigDecimal("100.00")));
                    list.add(info);
                }
                return list;
            } else {
                return  list;
            }
        } else
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s,，业务返回码：%2$s，业务返回码描述：%3$s", "DetailParser_3","ebg-aqap-banks-icbc-ecny", new Object[0]), response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
    }
}
