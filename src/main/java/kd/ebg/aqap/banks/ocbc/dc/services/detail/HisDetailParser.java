/*
 * Turns the bank's reply to a date-range detail query into DetailInfo records. The header is
 * checked first, and any response code other than 000000 is thrown as a service exception. Each
 * opResult row then becomes one record. Own-account fields come from the request, while
 * counterparty, currency, balance, amounts and dates come from the row, and money values are
 * divided by 100 to two places. The raw row is also kept as structured JSON.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Parser;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisDetailParser {
    public static List<DetailInfo> parseHisDetail(BankDetailRequest rqst, String rsp) throws EBServiceException {
        List<DetailInfo> details = new ArrayList<DetailInfo>(16);
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        BankResponse bankRsp = OCBC_DC_Parser.parseHeader(opRep);
        // The code comparison ignores case; the error text joins the bank's code and message with
        // a space.
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("历史明细查询失败 :%1$s", "HisDetailParser_3", "ebg-aqap-banks-ocbc-dc", new Object[0]),
                    StringUtils.catWithSpace(new String[]{bankRsp.getResponseCode(), bankRsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element resultSet = opRep.getChild("opResultSet");
        List<Element> list = resultSet.getChildren("opResult");
        if (null == list || list.size() <= 0) {
            //得到list的size为0，说明无交易明细，此时不应throw exception
            return details;
        }
        for (int i = 0; i < list.size(); i++) {
            Element listElement = list.get(i);
            String SZFX = listElement.getChildTextTrim("SZFX");// 收支方向
            String JYBZ = listElement.getChildTextTrim("JYBZ");// 交易币种
            String JFJE = listElement.getChildTextTrim("JFJE");// 付款金额
            String DFJE = listElement.getChildTextTrim("DFJE");// 收款金额
            String DFZH = listElement.getChildTextTrim("DFZH");// 对方账号
            String DFHM = listElement.getChildTextTrim("DFHM");// 对方账号名称
            String DFWD = listElement.getChildTextTrim("DFWD");// 对方网点
            String ZHYE = listElement.getChildTextTrim("ZHYE");// 账户余额
            String JYRQ = listElement.getChildTextTrim("JYRQ");// 交易日期
            String JYSJ = listElement.getChildTextTrim("JYSJ");// 交易时间
            String BEIZ = listElement.getChildTextTrim("BEIZ");// 正文内容

            DetailInfo detail = new DetailInfo();
            detail.setCurrency(JYBZ);
            // Divides by 100 to two decimals, rounding away from zero: "123456" becomes 1234.56
            // and "1.5" becomes 0.02; a non-numeric ZHYE makes the BigDecimal constructor throw.
            detail.setBalance(new BigDecimal(ZHYE).divide(new BigDecimal("100.00"), 2, BigDecimal.ROUND_UP));//账户余额
            detail.setExplanation(BEIZ);
            // Account number, name and bank name come from the request account, not from the row.
            detail.setAccNo(rqst.getAcnt().getAccNo());
            detail.setAccName(rqst.getAcnt().getAccName());
            detail.setBankName(rqst.getAcnt().getBankName());
            detail.setOppAccNo(DFZH);
            detail.setOppAccName(DFHM);
            detail.setOppBankName(DFWD);

            // A missing trade date fails the whole parse, so one bad row loses the entire page.
            if (StringUtils.isEmpty(JYRQ)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的'交易日期'为空,无法确定交易明细的交易时间.", "HisDetailParser_1", "ebg-aqap-banks-ocbc-dc", new Object[0]));
            }
            try {
                // A present JYSJ is read as HHmmss after the date, so 093015 gives 09:30:15;
                // without it the time is midnight. Any parse error is rethrown with the parser's
                // message.
                detail.setTransDate(LocalDate.parse(JYRQ, DateTimeFormatter.ofPattern("yyyyMMdd")));
                if (!StringUtils.isEmpty(JYSJ)) {
                    detail.setTransTime(LocalDateTime.parse(JYRQ + JYSJ, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                } else {
                    detail.setTransTime(LocalDateTime.parse(JYRQ + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("当日明细查询：交易时间格式异常.%1$s", "HisDetailParser_4", "ebg-aqap-banks-ocbc-dc", new Object[0]), e.getMessage()), e);
            }

            // C fills credit from DFJE and sets debit to zero, and D fills debit from JFJE and
            // sets credit to zero; any other direction leaves both amounts unset.
            if ("C".equalsIgnoreCase(SZFX)) {
                //贷
                detail.setCreditAmount(new BigDecimal(DFJE).divide(new BigDecimal("100.00"), 2, BigDecimal.ROUND_UP));
                detail.setDebitAmount(new BigDecimal("0.00"));
            } else if ("D".equalsIgnoreCase(SZFX)) {
                //借
                detail.setDebitAmount(new BigDecimal(JFJE).divide(new BigDecimal("100.00"), 2, BigDecimal.ROUND_UP));
                detail.setCreditAmount(new BigDecimal("0.00"));
            }
            // MatchRule serialises the whole row element to structured JSON, which is stored on
            // the record.
            String json = MatchRule.getInstance().getDetailJsonWithStructuredData(listElement);
            detail.setJsonMap(json);
            details.add(detail);
        }
        return details;
    }
}
