/*
 * Fetches account transaction details for a date range through the bank's HTTP API, one day at a
 * time and page by page. doBiz walks each date from start to end and for each request calls pack
 * to build an encoded JSON body for that day, then getConnection to build a connection carrying
 * credential headers and the paging token, then sends, receives and hands the reply to parse.
 * parse checks the status, decodes the report, reads the CAMT XML's pagination flag into the
 * last-page state and maps each Ntry element to a DetailInfo. The token field and the last-page
 * flag are shared state: another page is requested only while parse reports more pages and the
 * HTTPS reply carries an x-batch-token header.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.HSBL_DC_Utils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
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
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 恒生银行API明细接口
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    // 接口Token
    private String token;

    @Override
    public boolean match(BankDetailRequest bankDetailRequest) {
        // Chosen only when the configured detail method is "API", compared case-insensitively; the
        // request's contents are not looked at.
        return BankBusinessConfig.getDetailMethod().equalsIgnoreCase("API");
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        // Collects the entries of every day and every page, which are returned together as one
        // response.
        List<DetailInfo> detailList = new ArrayList<>(16);
        LocalDate startDate = rqst.getStartDate();
        LocalDate endDate = rqst.getEndDate();

        // The range is inclusive, so equal start and end dates run one pass, and a start after the
        // end returns an empty list without contacting the bank.
        while (!startDate.isAfter(endDate)) {
            // Cleared before each day so the first request for that day is always sent; parse sets
            // the flag again from each reply.
            this.setLastPage(false);
            // pack reads getStartDate as the query date, so overwriting it makes each pass ask for
            // one day; the caller's request object is left holding the last day queried.
            rqst.setStartDate(startDate);
            // 每个日期从第一页开始查询，分页令牌在页之间传递
            token = "";
            do {
                try {
                    // 前置机交互数据

                    // 1.拼装银行要求的请求数据
                    logger.info("前置机交互流程开始");
                    String rqstStr = pack(rqst);
                    logger.info("封装数据完成");
                    // 2.获得连接工厂
                    ConnectionFactory factory = getConnectionFactory();
                    logger.info("创建连接工厂完成");
                    // 3.获取连接类,根据协议类型
                    IConnection conn = getConnection(factory);
                    logger.info("构造连接完成");
                    // 4.打开连接
                    openConnection(conn);
                    logger.info("打开连接完成");

                    try (OutputStream os = getOutputStream(conn)) {
                        logger.info("获取输出流完成");
                        // 5.向前置机发送请求,并获取响应
                        send(os, rqstStr);
                        logger.info("发送数据完成");
                        closeOutputStreamQuietly(os);
                        logger.info("关闭输出流完成");
                        try (InputStream is = getInputStream(conn)) {
                            logger.info("获取输入流完成");
                            String rspStr = recv(is);
                            logger.info("接收数据完成");
                            // 6.关闭流
                            closeInputStreamQuietly(is);
                            logger.info("关闭输入流完成");
                            // Only an HTTPS connection exposes reply headers here; over HTTP or
                            // TCP the token is emptied, so each day ends after one page.
                            if (conn instanceof HttpsConnection) {
                                HttpsConnection connChanged = (HttpsConnection)conn;
                                token = connChanged.getHttpsHeaderField("x-batch-token");
                            } else {
                                token = "";
                            }
                            // 7.解析响应数据
                            EBBankDetailResponse response = parse(rqst, rspStr);
                            detailList.addAll(response.getDetails());
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including one in pack or parse, aborts the whole range, and
                    // entries gathered for earlier days or pages are not returned.
                    throw EBExceiptionUtil.serviceException(e);
                }
            } while (!this.isLastPage() && !StringUtils.isEmpty(token));
            startDate = startDate.plusDays(1L);
        }
        return new EBBankDetailResponse(detailList);
    }


    /**
     * Builds the connection from bank parameters, adding JSON content type, client id, client
     * secret, profile id and a fixed CAMT report type as headers.
     */
    public IConnection getConnection(ConnectionFactory factory) {
        // 构造HTTP headers
        Map<String, String> httpHeaders = new HashMap<>(16);
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("x-hsbc-client-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientId));
        httpHeaders.put("x-hsbc-client-secret", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientSecret));
        httpHeaders.put("x-hsbc-profile-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId));
        httpHeaders.put("x-report-type", "CAMT");
        // The first request of each day has an empty token, so the header is added only for
        // follow-up pages.
        if (!StringUtils.isEmpty(token)) {
            httpHeaders.put("x-batch-token", token);
        }
        String ip = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiIP);
        String port = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiPort);
        String protocol = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiProtocol);
        String uri = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.detailURI);
        // Port and timeout go through Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException.
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");

        // Protocol is matched case-insensitively; TCP gets neither URI nor headers, and any other
        // value throws a service exception.
        if ("http".equalsIgnoreCase(protocol)) {
            return new HttpConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else if ("tcp".equalsIgnoreCase(protocol)) {
            return new TcpConnection(ip, Integer.parseInt(port), Integer.parseInt(timeOut));
        } else if ("https".equalsIgnoreCase(protocol)) {
            return new HttpsConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持其他通讯协议！", "DetailImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
    }

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "DETAIL";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("恒生银行API明细接口", "DetailImpl_1", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

    public String pack(BankDetailRequest request) {
        EBGLogger logger = EBGLogger.getInstance().getLogger(this.getClass());

        JSONObject detail = new JSONObject();

        // The account's country name must resolve to an ISO entry; otherwise an exception is
        // thrown before anything is sent.
        String country = request.getAcnt().getCountry();
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(country);
        if (null == code) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "国家码：%s格式不对，或未能从国家代码表中匹配。",
                                    "DetailImpl_23",
                                    "ebg-aqap-banks-hsbl-dc",
                                    new Object[0]
                            ),
                            country
                    )
            );
        }
        detail.put("accountNumber", request.getAcnt().getAccNo());
        // The country sent is the entry's geteChart2 value, not the raw name stored on the
        // account.
        detail.put("accountCountry", code.geteChart2());
        detail.put("institutionCode", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.institutionCode));
        detail.put("accountType", "CA");
        // Only the start date is sent, as yyyy-MM-dd, which is why doBiz moves the start date
        // forward one day per pass.
        detail.put("transactionDate", DateUtil.formatDate(request.getStartDate(), "yyyy-MM-dd"));

        try {
            // The plain JSON is passed through HsblPgpHelper.encry and the result is sent as the
            // only field, transactionsRequestBase64; any Throwable becomes a service exception
            // that keeps the cause.
            String base64 = HsblPgpHelper.encry(detail.toJSONString());
            JSONObject request1 = new JSONObject();
            request1.put("transactionsRequestBase64", base64);
            logger.info("发送银行:" + request1.toJSONString());
            return request1.toJSONString();
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "签名加密时发生异常:%s",
                                    "DetailImpl_24",
                                    "ebg-aqap-banks-hsbl-dc",
                                    new Object[0]
                            ),
                            e.getMessage()
                    ),
                    e
            );
        }
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String responseData) {

        // Assumes the last page until the XML explicitly says otherwise, so a reply without the
        // pagination element ends paging.
        this.setLastPage(true);

        logger.info("返回报文：" + responseData);

        JSONObject accountBalances = JSONObject.parseObject(responseData);
        String statusCode = accountBalances.getString("statusCode");
        String statusDesc = accountBalances.getString("statusDesc");
        // Any status other than ACCP, including a missing one, throws with both the code and the
        // description.
        if (!"ACCP".equals(statusCode)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "明细查询失败,%1$s,%2$s",
                                    "DetailImpl_25",
                                    "ebg-aqap-banks-hsbl-dc",
                                    new Object[0]
                            ),
                            statusCode,
                            statusDesc
                    )
            );
        }

        String base64 = accountBalances.getString("reportBase64");
        String origin;
        try {
            // The reportBase64 field is turned back into XML text by HsblPgpHelper.decry; a
            // failure is wrapped the same way as in pack.
            origin = HsblPgpHelper.decry(base64);
            logger.info("解密验签后的原文:" + origin);
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "解密验签时发生异常:%s",
                                    "DetailImpl_26",
                                    "ebg-aqap-banks-hsbl-dc",
                                    new Object[0]
                            ),
                            e.getMessage()
                    ),
                    e
            );
        }

        org.jdom2.Document document = JDomUtils.str2Doc(origin, "UTF-8");
        org.jdom2.Element root = document.getRootElement();
        org.jdom2.Namespace ns = root.getNamespace();
        // The root's namespace URI is read here, before any fallback, and later decides between
        // the statement and report layouts.
        String uri = ns.getURI();
        org.jdom2.Element BkToCstmrStmt = HSBL_DC_Utils.getElementNotNull(root, "BkToCstmrStmt", ns);
        if (BkToCstmrStmt == null) {
            // When BkToCstmrStmt is not found, the lookup retries with BkToCstmrAcctRpt and no
            // namespace, and the later lookups also drop the namespace.
            ns = null; // 兼容无命名空间的BkToCstmrAcctRpt报文
            BkToCstmrStmt = HSBL_DC_Utils.getElementNotNull(root, "BkToCstmrAcctRpt", ns);
        }
        org.jdom2.Element GrpHdr = HSBL_DC_Utils.getElementNotNull(BkToCstmrStmt, "GrpHdr", ns);
        org.jdom2.Element MsgPgntn = HSBL_DC_Utils.getElementNotNull(GrpHdr, "MsgPgntn", ns);
        String LastPgInd = HSBL_DC_Utils.getChildText(MsgPgntn, "LastPgInd", ns);
        // Only the text "false", in any case, keeps paging on; "true", blank or other values leave
        // the last-page flag set.
        if ("false".equalsIgnoreCase(LastPgInd)) {
            this.setLastPage(false);
        }

        Element Stmt = null;
        // A URI containing camt.053 reads Stmt, one containing camt.052 reads Rpt, and any other
        // URI throws.
        if (uri.contains("camt.053")) {
            Stmt = HSBL_DC_Utils.getElementNotNull(BkToCstmrStmt, "Stmt", ns);
        } else if (uri.contains("camt.052")) {
            Stmt = HSBL_DC_Utils.getElementNotNull(BkToCstmrStmt, "Rpt", ns);
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "未知的空间名:%s",
                                    "DetailImpl_27",
                                    "ebg-aqap-banks-hsbl-dc",
                                    new Object[0]
                            ),
                            uri
                    )
            );
        }
        BankAcnt acnt = request.getAcnt();
        List<DetailInfo> detailList = new ArrayList<>(16);
        // Ntry
        List<Element> list = Stmt.getChildren("Ntry", ns);
        if (list.isEmpty()) {
            return new EBBankDetailResponse(detailList);
        }
        for (org.jdom2.Element Ntry : list) {
            DetailInfo info = new DetailInfo();
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());

            Element Amt = HSBL_DC_Utils.getElementNotNull(Ntry, "Amt", ns);
            // The amount comes from the Amt element's text and the currency from its Ccy
            // attribute.
            String amount = HSBL_DC_Utils.getChildText(Ntry, "Amt", ns);
            info.setCurrency(Amt.getAttributeValue("Ccy"));

            String cdFlag = HSBL_DC_Utils.getChildText(Ntry, "CdtDbtInd", ns);
            // DBIT fills the debit side and zeroes credit, CRDT does the reverse, and any other
            // indicator leaves both amounts unset; non-numeric amount text makes BigDecimal throw.
            if ("DBIT".equals(cdFlag)) {
                info.setDebitAmount(new BigDecimal(amount));
                info.setCreditAmount(BigDecimal.ZERO);
            } else if ("CRDT".equals(cdFlag)) {
                info.setDebitAmount(BigDecimal.ZERO);
                info.setCreditAmount(new BigDecimal(amount));
            }
            org.jdom2.Element ValDt = HSBL_DC_Utils.getElementNotNull(Ntry, "ValDt", ns);
            String vt = HSBL_DC_Utils.getChildText(ValDt, "Dt", ns);
            // The value date Dt, parsed as yyyy-MM-dd, is used as the transaction date, not a
            // booking date.
            LocalDate date = LocalDate.parse(vt, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            info.setTransDate(date);
            // Appending "000000" and parsing with yyyy-MM-ddHHmmss sets the time to midnight of
            // the value date, since the entry carries no time.
            LocalDateTime dateTime = LocalDateTime.parse(vt + "000000", DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss"));
            info.setTransTime(dateTime);

            String AddtlNtryInf = HSBL_DC_Utils.getChildText(Ntry, "AddtlNtryInf", ns);
            // Free-text AddtlNtryInf becomes the explanation, and is left as returned when the
            // element is absent.
            info.setExplanation(AddtlNtryInf);

            JSONObject jsonObject = new JSONObject();
            // The JSON map holds only the account number.
            jsonObject.put("accNo", acnt.getAccNo());

            info.setJsonMap(jsonObject.toJSONString());

            detailList.add(info);
        }

        return new EBBankDetailResponse(detailList);
    }
}
