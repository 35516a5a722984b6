/*
 * Queries one account's balance through a bank HTTP(S) or TCP API. The connection's address,
 * credentials and headers come from bank parameters in the current request context. pack turns the
 * account into a JSON request, encrypts it with HsblPgpHelper and wraps the base64 result in a
 * JSON envelope. parse checks the reply status, decrypts the base64 report into XML and walks its
 * Bal entries. It takes the ITBD entry as the current balance and currency, and the ITAV entry as
 * the available balance, and returns them as one BalanceInfo.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.HSBL_DC_Utils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.HttpsConnection;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.TcpConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * API 获取账户余额
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * Class-wide logger; pack and parse also create a per-call logger for their own messages.
     */
    private static final EBGLogger LOGGER = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public boolean match(BankBalanceRequest request) {
        // Only the configured balance method decides the match, compared ignoring case; the
        // request itself is not inspected.
        return BankBusinessConfig.getBalanceMethod().equalsIgnoreCase("API");
    }

    public IConnection getConnection(ConnectionFactory factory) {

        // These headers go only to HTTP and HTTPS connections; each request sends the same fixed
        // content type and report type plus three credential values read from bank parameters.
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("x-hsbc-client-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientId));
        httpHeaders.put("x-hsbc-client-secret", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientSecret));
        httpHeaders.put("x-hsbc-profile-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId));
        httpHeaders.put("x-report-type", "CAMT52");

        // Port and timeout are stored as text and parsed with Integer.parseInt below, so a
        // non-numeric value throws NumberFormatException before any connection is built.
        String ip = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiIP);
        String port = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiPort);
        // http、https或tcp
        String protocol = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiProtocol);
        String uri = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.balanceURI);
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");

        // The protocol is compared ignoring case; the TCP branch takes neither the URI nor the
        // headers, and any other value, null included, ends in a service exception.
        if ("http".equalsIgnoreCase(protocol)) {
            return new HttpConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else if ("tcp".equalsIgnoreCase(protocol)) {
            return new TcpConnection(ip, Integer.parseInt(port), Integer.parseInt(timeOut));
        } else if ("https".equalsIgnoreCase(protocol)) {
            return new HttpsConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持其他通讯协议！", "BalanceImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
    }

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        // Returns the parameter key constant for the balance URI, not the configured URI value.
        return HsblMetaDataImpl.balanceURI;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("恒生银行API余额接口", "BalanceImpl_1", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

    /**
     * Builds the JSON body, encrypts it, and returns the envelope {"balancesRequestBase64":
     * "<encrypted text>"} as the string to send.
     */
    public String pack(BankBalanceRequest rqst) {

        EBGLogger logger = EBGLogger.getInstance().getLogger(this.getClass());
        JSONObject accountBalances = new JSONObject();

        String country = rqst.getAcnt().getCountry();
        LOGGER.info(ResManager.loadKDString("请求到的国家名称为{}", "BalanceImpl_2",
                "ebg-aqap-banks-hsbl-dc", new Object[0]), country);
        // The account's country name must resolve to an entry in the ISO country table; if it does
        // not, nothing is built and a service exception names the country.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(country);
        if (null == code) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("国家码：%s格式不对，或未能从国家代码表中匹配。", "BalanceImpl_25",
                    "ebg-aqap-banks-hsbl-dc", new Object[0]), country));
        }
        accountBalances.put("accountNumber", rqst.getAcnt().getAccNo());
        // The country field holds the geteChart2 value of the matched country record, not the name
        // from the account.
        accountBalances.put("accountCountry", code.geteChart2());
        accountBalances.put("institutionCode", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.institutionCode));
        accountBalances.put("accountType", "CA");
        // The bank expects an array even for one account, giving
        // {"accountBalances":[{"accountNumber":...,"accountCountry":...,"institutionCode":...,"accountType":"CA"}]}.
        JSONArray all = new JSONArray();
        all.add(accountBalances);
        JSONObject total = new JSONObject();
        total.put("accountBalances", all);

        try {
            LOGGER.info(ResManager.loadKDString("请求的total信息{}", "BalanceImpl_5",
                    "ebg-aqap-banks-hsbl-dc", new Object[0]), total.toJSONString());
            // The whole serialized JSON is encrypted; any Throwable from encryption is wrapped in
            // a service exception that carries the original message.
            String base64 = HsblPgpHelper.encry(total.toJSONString());
            LOGGER.info(ResManager.loadKDString("请求到的base64编码{}", "BalanceImpl_6",
                    "ebg-aqap-banks-hsbl-dc", new Object[0]), base64);
            JSONObject request = new JSONObject();
            request.put("balancesRequestBase64", base64);
            logger.info("发送银行:" + request.toJSONString());
            return request.toJSONString();
        } catch (Throwable ex) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名加密时发生异常:%s", "BalanceImpl_26", "ebg-aqap-banks-hsbl-dc", new Object[0]), ex.getMessage()), ex);
        }
    }


    /*
        返回报文含 statusCode、statusDesc，成功(ACCP)时 reportBase64 为加密的报告
     */
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {

        EBGLogger logger = EBGLogger.getInstance().getLogger(this.getClass());

        logger.info("返回报文：" + rspStr);
        // The reply is a JSON object; statusCode must be checked before reportBase64 is read,
        // because only an accepted reply carries the report.
        JSONObject accountBalances = JSONObject.parseObject(rspStr);
        String statusCode = accountBalances.getString("statusCode");
        String statusDesc = accountBalances.getString("statusDesc");
        // Any status other than ACCP, including a missing one, throws with both the code and the
        // description in the message.
        if (!"ACCP".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败,%1$s,%2$s", "BalanceImpl_27",
                    "ebg-aqap-banks-hsbl-dc", new Object[0]), statusCode, statusDesc));
        }
        String body = accountBalances.getString("reportBase64");

        String orign;
        try {
            // Decryption and signature checking happen together; a failure of either is rethrown
            // as a service exception.
            orign = HsblPgpHelper.decry(body);
            logger.info("解密验签后的原文:" + orign);
        } catch (Throwable ex) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s", "BalanceImpl_28", "ebg-aqap-banks-hsbl-dc", new Object[0]), ex.getMessage()), ex);
        }

        // The decrypted text is parsed as UTF-8 XML.
        Document doc = JDomUtils.str2Doc(orign, "UTF-8");

        Element root = doc.getRootElement();
        Namespace nameSpace = root.getNamespace();
        // 按根节点命名空间找不到时，改用无命名空间查找
        Element e = HSBL_DC_Utils.getElementNotNull(root, "BkToCstmrAcctRpt", nameSpace);
        // When the lookup under the root's namespace yields null, the lookup is repeated with a
        // null namespace, and that namespace is then used for every later lookup.
        if (e == null) {
            nameSpace = null;
            e = HSBL_DC_Utils.getElementNotNull(root, "BkToCstmrAcctRpt", nameSpace);
        }
        Element rpt = HSBL_DC_Utils.getElementNotNull(e, "Rpt", nameSpace);
        // At least one Bal entry is required; an empty or absent list throws before any balance is
        // read.
        List<Element> balList = rpt.getChildren("Bal", nameSpace);
        if (null == balList || balList.size() < 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询失败 ,Bal节点为空", "BalanceImpl_10", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
        String balance = null;
        String avaBalance = null;
        String cur = null;
        // Each Bal entry is checked against both codes, so if a code repeats, the last matching
        // entry's values win.
        for (Element bal : balList) {

            /**
             * <Tp>
             * <CdOrPrtry>
             * <Cd>ITBD</Cd>
             * </CdOrPrtry>
             * </Tp>
             */
            Element tp = HSBL_DC_Utils.getElementNotNull(bal, "Tp", nameSpace);
            Element CdOrPrtry = HSBL_DC_Utils.getElementNotNull(tp, "CdOrPrtry", nameSpace);
            String cd = HSBL_DC_Utils.getChildText(CdOrPrtry, "Cd", nameSpace);
            if ("ITBD".equalsIgnoreCase(cd)) {
                /**
                 * <Amt Ccy="GBP">23257.04</Amt>
                 */
                Element Amt = HSBL_DC_Utils.getElementNotNull(bal, "Amt", nameSpace);
                // The amount text becomes the current balance and the Ccy attribute becomes the
                // currency. For example, Amt Ccy="GBP" with 23257.04 gives balance "23257.04" and
                // currency "GBP".
                balance = HSBL_DC_Utils.getChildText(bal, "Amt", nameSpace);
                cur = Amt.getAttributeValue("Ccy");
            }
            if ("ITAV".equalsIgnoreCase(cd)) {
                // The available balance takes only the amount; the currency always comes from the
                // ITBD entry.
                avaBalance = HSBL_DC_Utils.getChildText(bal, "Amt", nameSpace);
            }
        }

        // Both the ITBD and the ITAV amounts must have been found, because each text is passed
        // straight to new BigDecimal.
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankCurrency(cur);
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        balanceInfo.setCurrentBalance(new BigDecimal(balance));
        balanceInfo.setAvailableBalance(new BigDecimal(avaBalance));
        // The balance time is the local time of parsing, not a date taken from the report.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        // The response always holds a one-item list for the single requested account.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }
}
