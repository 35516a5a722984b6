/*
 * Fetches an account's transaction details for a date range page by page and maps each bank record
 * to a DetailInfo. detail resets the paging state inherited from AbstractDetailImpl to page 1 and
 * then calls doBiz repeatedly. Each doBiz packs the current page into the body and posts it. parse
 * converts that page's records and also either advances the page or marks it as the last. The loop
 * therefore relies on parse changing that shared state on every call. hisDetail takes the same
 * path, so history and current queries use one endpoint.
 */
package kd.ebg.aqap.banks.wzb.opa.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.constants.Constants;
import kd.ebg.aqap.banks.wzb.opa.util.GetStore;
import kd.ebg.aqap.banks.wzb.opa.util.MsgParser;
import kd.ebg.aqap.banks.wzb.opa.util.PackerUtil;
import kd.ebg.aqap.banks.wzb.opa.util.PostUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final Logger logger = LoggerFactory.getLogger(DetailImpl.class);

    /**
     * 跟查询交易明细方法一样
     */
    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return detail(request);
    }

    public String pack(BankDetailRequest request) {
        BankAcnt acnt = request.getAcnt();


        JSONObject body = PackerUtil.getBodyPage(this.getCurrentPage() + "");

        body.put("payAcctNo", acnt.getAccNo());

        // The start date gets 000000 appended and the end date 235959, so both boundary days are
        // covered in full in yyyyMMddHHmmss form.
        body.put("startDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "000000");
        body.put("endDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "235959");

        return JSONObject.toJSONString(body);
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        EBBankDetailResponse detailResponse = new EBBankDetailResponse();

        String result = MsgParser.getReceMsg(responseStr);
        JSONObject response = JSONObject.parseObject(result);

        JSONObject data = response.getJSONObject("data");
        JSONArray array = data.getJSONArray("transList");

        // totalNum is read from the top level of the response, not from data. When it is absent or
        // empty, the current page is treated as the last.
        String totalNum = response.getString("totalNum");
        if (StringUtils.isEmpty(totalNum)) {
            this.setLastPage(true);
        } else {
            String nowPage = this.getCurrentPage();
            // Pages are taken to hold 100 records. With totalNum 250, page 1 (100) and page 2
            // (200) fall below it and advance the page, while page 3 (300) reaches it and ends the
            // loop in detail.
            if (Integer.parseInt(nowPage) * 100 >= Integer.parseInt(totalNum)) {
                this.setLastPage(true);
            } else {
                // Advancing the page here is what makes the next doBiz call in detail request the
                // following page.
                this.setCurrentPage(String.valueOf(Integer.parseInt(nowPage) + 1));
            }
        }

        List<DetailInfo> detailList = new ArrayList<DetailInfo>(1);
        // An empty page still returns normally, after the paging state above has already been
        // updated.
        if (array == null || array.size() == 0) {
            return new EBBankDetailResponse(detailList);
        } else {
            for (int i = 0; i < array.size(); i++) {
                JSONObject obiect = array.getJSONObject(i);

                DetailInfo detail = new DetailInfo();

                detail.setCurrency(request.getBankCurrency());

                detail.setOppAccNo(obiect.getString("rcvAcctNo"));//对方账号
                detail.setOppAccName(obiect.getString("rcvAcctName"));//对方户名
                detail.setOppBankName(obiect.getString("rcvSysName"));//对方开户行名称


                detail.setAccName(request.getAcnt().getAccName());//本方账户户名
                detail.setAccNo(request.getAcnt().getAccNo());//本方账号

                //交易日期与时间
                String transferDate = obiect.getString("transDate");
                String transferTime = obiect.getString("transTime");
                detail.setTransDate(LocalDate.parse(transferDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
                // transTime must be six digits in HHmmss form. It is joined to the date with a
                // space to fit the pattern, so a transDate value followed by "093015" gives
                // 09:30:15 on that day.
                detail.setTransTime(LocalDateTime.parse(transferDate+" "+transferTime, DateTimeFormatter.ofPattern("yyyyMMdd HHmmss")));


                //借贷金额
                BigDecimal amount = new BigDecimal(obiect.getString("transAmt").replaceAll(",", ""));
                // Amounts may carry thousands separators, which are stripped before parsing. A
                // dcFlag of 1 fills the debit side and 2 the credit side, with zero on the other
                // side. Any other value leaves both amounts unset, and a missing dcFlag throws.
                String dcFlag = obiect.getString("dcFlag");
                if (dcFlag.equalsIgnoreCase("1")) {// 1=支出(借方);
                    detail.setDebitAmount(amount);
                    detail.setCreditAmount(new BigDecimal(0));
                } else if (dcFlag.equalsIgnoreCase("2")) { // 2=收入(贷方)
                    detail.setDebitAmount(new BigDecimal(0));
                    detail.setCreditAmount(amount);
                }

                //交易摘要
                String absInfo = obiect.getString("absInfo");
                // A summary containing the _KD_ marker is split by BizNoUtil into an id and
                // message text. The message becomes the explanation, and the id is stored as
                // payBankDetailSeqID. Any other summary, including null, is used as the
                // explanation unchanged.
                if (absInfo != null && absInfo.indexOf("_KD_") != -1) {
                    String KDRetFlag = BizNoUtil.getId(absInfo);
                    // 只取流水号的后8位
                    if (KDRetFlag.length() > 8) {
                        // Only the last 8 characters are kept, so a 12-character id keeps
                        // characters 5 to 12.
                        KDRetFlag = KDRetFlag.substring(KDRetFlag.length() - 8);
                    }
                    detail.setPayBankDetailSeqID(KDRetFlag);
                    String exp = BizNoUtil.getMsg(absInfo);
                    detail.setExplanation(exp);
                } else {
                    detail.setExplanation(absInfo);
                }

                //记录唯一流水号
                detail.setBankDetailNo(obiect.getString("transSeqno"));
                //交易后余额
                if (StringUtils.isNotEmpty(obiect.getString("payAcctBal"))) {
                    // The balance after the transaction is optional and only set when present.
                    // Commas are stripped, as for the amount.
                    detail.setBalance(new BigDecimal(obiect.getString("payAcctBal").replaceAll(",", "")));
                }

                detail.setJsonMap(JSONObject.toJSONString(obiect));//存入传输过来的原始信息,不更改数据
                detailList.add(detail);
            }
        }
        detailResponse.setDetails(detailList);
        return detailResponse;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.DETAIL_TRANSCODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询",
                "DetailImpl_0", "ebg-aqap-banks-wzb-opa", new Object[0]);
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        String url = GetStore.getBaseUrl() + "/V1/P01512/S01/queryhourdetails";
        try {
            String rqstStr = this.pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr, url);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    //重写detail,逐页查询直到最后一页
    public EBBankDetailResponse detail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Paging must restart at page 1 with lastPage cleared on every call. The values are
        // instance state, and they would otherwise carry over from an earlier query on the same
        // object.
        setCurrentPage(1);
        setLastPage(false);
        // The loop ends only when parse sets lastPage. An exception from doBiz propagates out and
        // discards the pages already collected.
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = this.doBiz(request);
            detailInfos.addAll(detailResponse.getDetails());
        }

        return new EBBankDetailResponse(detailInfos);
    }
}
