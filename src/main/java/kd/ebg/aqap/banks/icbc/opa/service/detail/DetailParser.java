/*
 * Converts one QHISD response page into DetailInfo records, or throws a service exception with the
 * bank's return code and message when the response is not successful. Each row is mapped to
 * counterparty, amount, balance, date and explanation fields. A row whose Ref field carries the
 * KD@ prefix is tagged with a KDRetFlag. Each record also gets a receipt number from MatchRule
 * that is made unique within the page.
 */
package kd.ebg.aqap.banks.icbc.opa.service.detail;

import com.google.common.collect.Maps;
import com.icbc.api.response.MybankEnterpriseTradeQhisdResponseV1;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

/**
 * 对明细的响应报文的属性进行解析，封装到DetailInfo对象
 */
class DetailParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailParser.class);

    public static List<DetailInfo> parse(BankDetailRequest rqst, MybankEnterpriseTradeQhisdResponseV1 response){
        List<DetailInfo> list = new ArrayList<>(16);

        // Counts repeats of each receipt number within this page only; the map is rebuilt on every
        // call, so the same key appearing on two different pages gets no suffix.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);

        if (response.isSuccess()) {
            List<MybankEnterpriseTradeQhisdResponseV1.MybankEnterpriseTradeQhisdResponseRdV1> responseRds = response.getRd();
            // A successful page with no rows yields an empty list rather than an error.
            if(responseRds == null || responseRds.size() == 0){
                return list;
            }
            for (MybankEnterpriseTradeQhisdResponseV1.MybankEnterpriseTradeQhisdResponseRdV1 rd:responseRds){
                DetailInfo info =  new DetailInfo();
                info.setAccNo(response.getAccountNo());
                info.setAccName(rqst.getAcnt().getAccName());
                info.setCurrency(rd.getThCurrency());
                info.setOppAccNo(rd.getRecipAccountNo());
                info.setOppAccName(rd.getRecipName());
                info.setOppBankName(rd.getRecipBkName());
                // This later call replaces the currency set from the row, so each record carries
                // the request's bank currency.
                info.setCurrency(rqst.getBankCurrency());

                String drcF = rd.getDrcrf();
                try{
                    info.setTransDate(LocalDate.parse(rd.getBusiDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    // Date and time are joined before parsing, so the time must use dots as in
                    // HH.mm.ss; a parse failure is only logged, and the record is still added
                    // without those fields being set here.
                    info.setTransTime(LocalDateTime.parse(rd.getBusiDate()+rd.getBusiTime(), DateTimeFormatter.ofPattern("yyyy-MM-ddHH.mm.ss")));
                }catch (Exception e){
                    logger.error("交易时间转换异常："+e);
                }

                info.setExplanation(rd.getSummary() + "-" + rd.getRemark() + "-" + rd.getPostScript());
                info.setBankDetailNo(rd.getOnlySequence());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Date", rd.getBusiDate());
                jsonObject.put("Time", rd.getBusiTime());
                jsonObject.put("OnlySequence", rd.getOnlySequence());
                info.setJsonMap(jsonObject.toString());

                Long credit = rd.getCreditAmount();
                Long debit = rd.getDebitAmount();
                // Missing amounts count as zero, so a row with only a credit or only a debit still
                // gets both amounts; amounts and balance are divided by 100.00, so a raw 12345
                // becomes 123.45.
                if(credit == null){
                    credit = 0L;
                }
                if(debit == null){
                    debit = 0L;
                }
                BigDecimal creditFee = new BigDecimal(credit);
                BigDecimal debitFee = new BigDecimal(debit);
                info.setCreditAmount(BigDecimalHelper.div(creditFee, new BigDecimal("100.00")));
                info.setDebitAmount(BigDecimalHelper.div(debitFee, new BigDecimal("100.00")));
                info.setBalance(rd.getBalance() == null ? BigDecimalHelper.ZERO:BigDecimalHelper.div(new BigDecimal(rd.getBalance()), new BigDecimal("100.00")));
                //从Ref字段获取提前生成的KDRetFlag
                String ref = rd.getRef();
                // A Ref such as KD@abc yields abc as the record's KDRetFlag; an empty Ref or one
                // without the prefix leaves the flag unset.
                if(StringUtils.isEmpty(ref) == false && ref.startsWith("KD@")){
                    String bankDetailSeqId = ref.substring("KD@".length());
                    DetailSysFiled.set(info, "KDRetFlag", bankDetailSeqId);
                }

                String jsonStr = jsonObject.toString();
                info.setJsonMap(jsonStr);
                String dateStr = LocalDateUtil.formatDate(info.getTransDate());
                // The receipt key is derived from the account, the formatted transaction date and
                // the Date/Time/OnlySequence JSON built above.
                String receiptNo = MatchRule.getInstance().getReceiptNo(response.getAccountNo(), dateStr, jsonStr);
                // The first record with a key keeps the bare key and stores 0; the second raises
                // the count to 1 and gets suffix -0001, and the third gets -0002, padded to four
                // digits by %04d.
                if(countMap.containsKey(receiptNo)){
                    int count = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, count);
                    receiptNo = receiptNo + "-" + String.format("%04d",count);
                }else{
                    countMap.put(receiptNo, 0);
                }
                info.setReceiptNo(receiptNo);

                list.add(info);
            }
        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 。网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s", "DetailParser_3", "ebg-aqap-banks-icbc-opa",new Object[0]),
                    response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
        }
        return list;
    }

}
