/*
 * Fetches one account's transaction details page by page, sending no date range so the bank
 * chooses which rows are current, and maps every row to a DetailInfo. detail keeps its page state
 * in the inherited lastPage and currentPage fields. Each pass marks the page as last, and a reply
 * whose totalSize is at least 1000 clears that flag and advances the page. Rows from all pages are
 * gathered into one response. Any exception, including the one raised for a non-0000 retCode, is
 * caught, logged at error level and rewrapped as a service exception.
 */
package kd.ebg.aqap.banks.nbb.opa.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class TodayDetaillmpl extends AbstractDetailImpl implements IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetaillmpl.class);

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            List<DetailInfo> result = new ArrayList<>(16);
            String custId = RequestContextUtils.getBankParameterValue("custId");
            // The instance's page state is reset first so that an earlier call cannot leave the
            // loop starting past page 1 or already marked as continuing.
            setLastPage(false);
            setCurrentPage(1);
            do {
                // This page counts as the last one unless its reply shows otherwise.
                setLastPage(true);
                JSONObject reqStr = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("custId", custId);
                JSONArray acnt = new JSONArray();
                acnt.add(request.getAcnt().getAccNo());
                data.put("bankAccList", acnt);
                // Unlike the historical query, no beginDate or endDate is sent, and the request
                // carries only the customer, the account and the paging values.
                data.put("pageSize", "1000");
                data.put("currentPage", getCurrentPage());
                data.put("queryType", "0");
                reqStr.put("Data", data);
                String ret = NBBUtil.send("accInfo", "queryAccDetail", reqStr.toJSONString(), getBizDesc());
                JSONObject retJson = JSONObject.parseObject(ret);
                JSONObject retData = retJson.getJSONObject("Data");
                String code = retData.getString("retCode");
                String msg = retData.getString("retMsg");
                if(!"0000".equalsIgnoreCase(code)){
                    logger.error(retJson.toJSONString());
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询明细失败，银行返回信息：", "TodayDetaillmpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]) + msg);
                }
                String totalSize = retData.getString("totalSize");
                // For example, a totalSize of 1200 moves the page from 1 to 2 and repeats the
                // loop, while 40 ends it after these rows. A null or non-numeric totalSize makes
                // parseInt throw.
                if(Integer.parseInt(totalSize) >= 1000){
                    setLastPage(false);
                    // The page value is read back as text, so it is parsed, incremented and stored
                    // again.
                    int np = Integer.parseInt(getCurrentPage())+1;
                    setCurrentPage(np);
                }
                JSONArray details = retData.getJSONArray("list");
                for(int i=0;i<details.size();i++){
                    DetailInfo detailInfo = new DetailInfo();
                    JSONObject detail = details.getJSONObject(i);
                    String bankAcc = detail.getString("bankAcc");
                    String accName = detail.getString("accName");
                    String oppAccName = detail.getString("oppAccName");
                    String oppAccNo = detail.getString("oppAccNo");
                    String amt = detail.getString("amt");
                    String bal = detail.getString("bal");
                    String transTime = detail.getString("transTime");
                    String cdSignName = detail.getString("cdSignName");
                    String curCode = detail.getString("curCode");
                    String uses = detail.getString("uses");
                    String abs = detail.getString("abs");
                    String voucherNo = detail.getString("voucherNo");
                    String serialId = detail.getString("serialId");

                    detailInfo.setAccNo(bankAcc);
                    detailInfo.setAccName(accName);
                    detailInfo.setOppAccNo(oppAccNo);
                    detailInfo.setOppAccName(oppAccName);
                    // bal and amt must be numeric strings, because a null or blank value makes the
                    // BigDecimal constructor throw and aborts the whole query.
                    detailInfo.setBalance(new BigDecimal(bal));
                    // Only a cdSignName of 收 gives a credit. Any other value, null included, is
                    // booked as a debit, and the side that is not used is set to zero.
                    if("收".equalsIgnoreCase(cdSignName)){
                        detailInfo.setCreditAmount(new BigDecimal(amt));
                        detailInfo.setDebitAmount(BigDecimal.ZERO);
                    }else {
                        detailInfo.setDebitAmount(new BigDecimal(amt));
                        detailInfo.setCreditAmount(BigDecimal.ZERO);
                    }
                    detailInfo.setCurrency(curCode);
                    // transTime must match yyyy-MM-dd HH:mm:ss, and its date part alone becomes
                    // the transaction date.
                    LocalDateTime tTime = LocalDateTime.parse(transTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    LocalDate tDate = tTime.toLocalDate();
                    detailInfo.setTransDate(tDate);
                    detailInfo.setTransTime(tTime);
                    detailInfo.setReceiptNo(voucherNo);
                    detailInfo.setExplanation(abs);
                    detailInfo.setUseCN(uses);
                    // serialId serves as the unique sequence and is also the only key written to
                    // the JSON map.
                    detailInfo.setUniqueSeq(serialId);
                    JSONObject jsonMap = new JSONObject();
                    jsonMap.put("serialId", serialId);
                    detailInfo.setJsonMap(jsonMap.toJSONString());
                    result.add(detailInfo);
                }
            } while (!isLastPage());
            return new EBBankDetailResponse(result);
        }catch (Exception e){
            // Because the whole body sits in this try, the service exception thrown for a bad
            // retCode is caught here too and wrapped a second time.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String resp) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日明细", "TodayDetaillmpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }
}
