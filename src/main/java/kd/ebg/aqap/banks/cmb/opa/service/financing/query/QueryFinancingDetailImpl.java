/*
 * Queries the bank's wealth-management products in one of two modes. A non-empty product code on
 * the request sends a single detail query (NTQDIDEF); otherwise the code pages through the product
 * list (NTQDILST). doBiz repeats pack, send and parse until the inherited last-page flag is set,
 * and parse checks the bank's response code before choosing the matching parser. Each parser turns
 * returned records into FinancingProductDetail objects, keeping standard values in setters and the
 * rest as FinancingBankField entries. Between list pages, the paging key travels through the
 * "cntkey" running parameter, which parseFinancingList writes and packFinancingList reads.
 */
package kd.ebg.aqap.banks.cmb.opa.service.financing.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractQueryFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryFinancing;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingBankField;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryFinancingDetailImpl extends AbstractQueryFinancingImpl implements IQueryFinancing {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingDetailImpl.class);
    @Override
    public EBBankQueryFinancingDetailResponse doBiz(BankQueryFinancingDetailRequest rqst) {

        List<FinancingProductDetail> result = new ArrayList<>(1);
        // Resetting the flag is required because a true value left from an earlier call would skip
        // the loop entirely and return an empty result.
        setLastPage(false);
        // The loop ends only when a parser calls setLastPage(true), so list mode keeps requesting
        // pages as long as the bank returns a non-empty cntkey. Each pass rebuilds the request,
        // letting the list packer pick up the key saved by the previous parse.
        while (!isLastPage()) {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            //解析响应报文
            result.addAll(parse(rqst, rspStr).getDetails());
        }
        // Details from all pages are merged into one response. The capacity of 1 on result is only
        // an initial size, and the list grows as pages are added.
        return new EBBankQueryFinancingDetailResponse(result);
    }

    /**
     * 生成请求报文
     */
    public String pack(BankQueryFinancingDetailRequest request) {
        // The same test is repeated in parse, so the request built and the parser used always
        // agree. A null or empty product code, for example "", selects list mode.
        if (StringUtils.isNotEmpty(request.getProductCode())) {
            return packFinancingDetail(request.getProductCode());
        } else {
            return packFinancingList();
        }

    }

    /**
     * 解析响应报文
     */
    public EBBankQueryFinancingDetailResponse parse(BankQueryFinancingDetailRequest request, String rspStr) {
        // The raw bank message is unwrapped first, and the reassigned string is what both the
        // response-code check and the mode parsers read.
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        // 解析响应中的Response部分
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // Any code other than SUC0000, compared case-insensitively, throws a service exception.
        // That exception escapes doBiz, and the pages already collected in its local result are
        // not returned.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "QueryFinancingDetailImpl_28", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        if (StringUtils.isNotEmpty(request.getProductCode())) {
            return parseFinancingDetail(request, rspStr);
        } else {
            return parseFinancingList(request, rspStr);
        }
    }

    /**
     * 开发人员
     */
    public String getDeveloper() {
        return "ht";
    }

    /**
     * 交易码，多个交易用逗号隔开
     */
    public String getBizCode() {
        // These two transaction codes correspond one to one with packFinancingList and
        // packFinancingDetail.
        return "NTQDILST,NTQDIDEF";
    }

    /**
     * 接口描述
     */
    public String getBizDesc() {
        return ResManager.loadKDString("查询理财列表，查询理财详情", "QueryFinancingDetailImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public boolean match(BankQueryFinancingDetailRequest bankQueryFinancingDetailRequest) {
        // Every request is accepted, so this implementation never declines a request based on its
        // content.
        return true;
    }

    /**
     * 交易码：NTQDILST
     * <p>
     * 查询理财列表
     * </p>
     */
    private String packFinancingList() {
        JSONObject body = new JSONObject();
        JSONObject ntqdilstx = new JSONObject();
        // These four query fields are always sent as empty strings, and only cntkey changes from
        // page to page.
        ntqdilstx.put("accnbr", "");//理财账号
        ntqdilstx.put("qryccy", "");
        ntqdilstx.put("qryrtn", "");
        ntqdilstx.put("qrytpy", "");
        // Reads the paging key that parseFinancingList stored from the previous response. If no
        // key has been stored, an empty string is sent in its place.
        String cntkey = RequestContextUtils.getRunningParam("cntkey");
        ntqdilstx.put("cntkey", StringUtils.isEmpty(cntkey) ? "" : cntkey);//翻页键值
        body.put("ntqdilstx", ntqdilstx);
        String bizCode = "NTQDILST";
        // A new 18-character sequence is generated for each request, so every page is sent with
        // its own serial number.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);// request请求报文
        String sendMsg = MsgPacker.getSendMsg(req, logger, bizCode);

        return sendMsg;
    }

    /**
     * 交易码：NTQDILST
     * <p>
     * 解析理财列表响应
     * </p>
     */
    private EBBankQueryFinancingDetailResponse parseFinancingList(BankQueryFinancingDetailRequest request, String rspStr) {
        JSONObject jsonObject = JSONObject.parseObject(rspStr);
        JSONObject resp = jsonObject.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");

        // 判断是否为最后一页
        JSONArray ntqdilstx = body.getJSONArray("ntqdilstx");
        if (ntqdilstx == null || ntqdilstx.size() == 0) {
            setLastPage(true);
        } else {
            // Only the first element's cntkey is read, and any further elements in ntqdilstx are
            // ignored.
            String cntkey = ntqdilstx.getJSONObject(0).getString("cntkey");
            if (StringUtils.isNotEmpty(cntkey)) {
                RequestContextUtils.setRunningParam("cntkey", cntkey);
            } else {
                setLastPage(true);
            }
        }

        // The variable is named ntqdidefz, but it reads the list records from the ntqdilstz array.
        JSONArray ntqdidefz = body.getJSONArray("ntqdilstz");

        List<FinancingProductDetail> detailList = new ArrayList<>(1);
        // A page with no records still returns normally, with an empty list. The last-page
        // decision above has already been made independently of this.
        if (ntqdidefz == null || ntqdidefz.size() == 0) {
            return new EBBankQueryFinancingDetailResponse(detailList);
        } else {
            for (int i = 0; i < ntqdidefz.size(); i++) {
                FinancingProductDetail detail = new FinancingProductDetail();// 一组理财产品信息

                // The detail is added to the list before it is filled in. Because the list holds a
                // reference to the same object, the setters below are still reflected in what is
                // returned.
                detailList.add(detail);

                JSONObject obiect = ntqdidefz.getJSONObject(i);
                //组装理财产品信息
                String ripcod = obiect.getString("ripcod");//产品代码
                String namsnm = obiect.getString("namsnm");//产品名称
                String ccynbr = obiect.getString("ccynbr");//币种
                String maacod = obiect.getString("maacod");//代理机构
                String begdat = obiect.getString("begdat");//起始日期
                String enddat = obiect.getString("enddat");//终止日期
                String redctl = obiect.getString("redctl");//赎回控制
                String purctl = obiect.getString("purctl");//申购控制
                String sbsctl = obiect.getString("sbsctl");//认购控制
                String bnsctl = obiect.getString("bnsctl");//分红控制
                String rsklvl = obiect.getString("rsklvl");//风险等级
                String navntv = obiect.getString("navntv");//单位净值
                String navdat = obiect.getString("navdat");//最新价格日期
                String tercod = obiect.getString("tercod");//认购期标
                String prfrat = obiect.getString("prfrat");//参考收益率
                String terday = obiect.getString("terday");//产品期限
                String riptyp = obiect.getString("riptyp");//产品类别

                detail.setBankLoginID(request.getBankLoginID());
                detail.setBankVersionID(request.getBankVersionID());
                detail.setProductCode(ripcod);//产品代码
                detail.setProductName(namsnm);//产品名称
                detail.setCurrency(ccynbr);//币种
                // Dates are parsed with the pattern yyyyMMdd. An empty or null string gives a null
                // date, while any non-empty value that is not eight digits in that form throws
                // DateTimeParseException and aborts the query.
                detail.setPublishStartDate(StringUtils.isNotEmpty(begdat) ? LocalDate.parse(begdat, DateTimeFormatter.ofPattern("yyyyMMdd")) : null);//起始日期
                detail.setPublishEndDate(StringUtils.isNotEmpty(enddat) ? LocalDate.parse(enddat, DateTimeFormatter.ofPattern("yyyyMMdd")) : null);//终止日期
                // The buy price is taken from the unit net value, passed through as the bank's
                // string without conversion.
                detail.setBuyPrice(navntv);//单位净值
                // The list response provides no redemption bounds, so both are null here. The
                // detail query fills them from redhig and redlow.
                detail.setRedeemMax(null);//最大起点金额
                detail.setRedeemMin(null);//最小起点金额
                detail.setRiskLev(rsklvl);//风险等级
                //银行特有字段
                List<FinancingBankField> bankFields = new ArrayList<>(16);
                bankFields.add(new FinancingBankField("maacod", maacod, ResManager.loadKDString("代理机构", "QueryFinancingDetailImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("redctl", redctl, ResManager.loadKDString("赎回控制", "QueryFinancingDetailImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("purctl", purctl, ResManager.loadKDString("申购控制", "QueryFinancingDetailImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("sbsctl", sbsctl, ResManager.loadKDString("认购控制", "QueryFinancingDetailImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("bnsctl", bnsctl, ResManager.loadKDString("分红控制", "QueryFinancingDetailImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("navdat", navdat, ResManager.loadKDString("价格日期", "QueryFinancingDetailImpl_7", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("tercod", tercod, ResManager.loadKDString("认购期标", "QueryFinancingDetailImpl_8", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("prfrat", prfrat, ResManager.loadKDString("预期收益", "QueryFinancingDetailImpl_9", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("terday", terday, ResManager.loadKDString("产品期限", "QueryFinancingDetailImpl_10", "ebg-aqap-banks-cmb-opa", new Object[0])));
                bankFields.add(new FinancingBankField("riptyp", riptyp, ResManager.loadKDString("产品类型", "QueryFinancingDetailImpl_11", "ebg-aqap-banks-cmb-opa", new Object[0])));

                detail.setBankFields(bankFields);
            }
        }
        return new EBBankQueryFinancingDetailResponse(detailList);


    }

    /**
     * 交易码：NTQDIDEF
     * <p>
     * 查询理财详情
     * </p>
     */
    private String packFinancingDetail(String productCode) {
        // Builds the detail request, whose body carries only the product code under ntqdidefx. The
        // header and packing steps are the same as in the list request.
        JSONObject body = new JSONObject();
        JSONObject ntqdidefx = new JSONObject();
        ntqdidefx.put("ripcod", productCode);//产品代码
        String bizCode = "NTQDIDEF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        body.put("ntqdidefx", ntqdidefx);
        JSONObject req = JsonUtil.getrequest(head, body);// request请求报文
        String sendMsg = MsgPacker.getSendMsg(req, logger, bizCode);
        return sendMsg;
    }

    /**
     * 交易码：NTQDIDEF
     * <p>
     * 解析理财详情响应
     * </p>
     */
    private EBBankQueryFinancingDetailResponse parseFinancingDetail(BankQueryFinancingDetailRequest request, String rspStr) {
        // 没有下一页
        setLastPage(true);
        // Last page was already set before parsing begins, so detail mode always ends after this
        // single response, whether or not a record is found.
        JSONObject jsonObject = JSONObject.parseObject(rspStr);
        JSONObject resp = jsonObject.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");

        // Detail records come from the ntqdidefz array. No paging key is read here, unlike the
        // list parser.
        JSONArray ntqdidefz = body.getJSONArray("ntqdidefz");

        List<FinancingProductDetail> detailList = new ArrayList<>(1);
        // An unknown product, meaning a missing or empty array, produces an empty list rather than
        // an error.
        if (ntqdidefz == null || ntqdidefz.size() == 0) {
            return new EBBankQueryFinancingDetailResponse(detailList);
        } else {
            // Only the first record is used, and any further elements in the array are ignored.
            JSONObject obiect = ntqdidefz.getJSONObject(0);
            String ripcod = obiect.getString("ripcod");
            // The comparison is exact and case-sensitive. A missing ripcod also fails it, because
            // the request's code is non-empty on this path. For example, requesting "A1" and
            // receiving "a1" throws.
            if (!request.getProductCode().equals(ripcod)) {
                //银行响应的产品代码与本次查询的产品代码不一致
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败，查询产品代码%1$s与银行响应的产品代码%2$s不一致", "QueryFinancingDetailImpl_29", "ebg-aqap-banks-cmb-opa", new Object[0]), request.getProductCode(), ripcod));
            }
            FinancingProductDetail detail = new FinancingProductDetail();// 一组理财产品信息

            detailList.add(detail);


            //组装理财产品信息
            String namsnm = obiect.getString("namsnm");//产品名称
            String ccynbr = obiect.getString("ccynbr");//币种
            String maacod = obiect.getString("maacod");//代理机构
            String begdat = obiect.getString("begdat");//起始日期
            String enddat = obiect.getString("enddat");//终止日期
            String redctl = obiect.getString("redctl");//赎回控制
            String purctl = obiect.getString("purctl");//申购控制
            String sbsctl = obiect.getString("sbsctl");//认购控制
            String bnsctl = obiect.getString("bnsctl");//分红控制
            String qtybas = obiect.getString("qtybas");//交易份额基数
            String qtyhig = obiect.getString("qtyhig");//申购金额上限
            String qtylow = obiect.getString("qtylow");//申购金额下限
            String sbsbdt = obiect.getString("sbsbdt");//认购开始日期
            String sbsedt = obiect.getString("sbsedt");//认购结束日期
            String sbsprc = obiect.getString("sbsprc");//认购价格
            String navntv = obiect.getString("navntv");//单位净值
            String navdat = obiect.getString("navdat");//最新价格日期
            String purbdt = obiect.getString("purbdt");//申购开始日期
            String puredt = obiect.getString("puredt");//申购结束日期
            String redbdt = obiect.getString("redbdt");//赎回开始日期
            String rededt = obiect.getString("rededt");//赎回结束日期
            String bnscnt = obiect.getString("bnscnt");//累计分红次数
            String bnsamt = obiect.getString("bnsamt");//累计分红金额
            String bnsqty = obiect.getString("bnsqty");//累计分红份额
            String redhig = obiect.getString("redhig");//赎回起点上限
            String redlow = obiect.getString("redlow");//赎回起点下限


            detail.setBankVersionID(request.getBankVersionID());
            detail.setBankLoginID(request.getBankLoginID());
            // The code is taken from the request, which after the check above equals the bank's
            // ripcod.
            detail.setProductCode(request.getProductCode());
            detail.setProductName(namsnm);//产品名称
            detail.setCurrency(ccynbr);//币种
            detail.setPublishStartDate(StringUtils.isNotEmpty(begdat) ? LocalDate.parse(begdat, DateTimeFormatter.ofPattern("yyyyMMdd")) : null);//起始日期
            detail.setPublishEndDate(StringUtils.isNotEmpty(enddat) ? LocalDate.parse(enddat, DateTimeFormatter.ofPattern("yyyyMMdd")) : null);//终止日期
            detail.setBuyPrice(navntv);//单位净值
            // The redemption bounds redhig and redlow go into the standard setters, so they are
            // not repeated in the bank fields below.
            detail.setRedeemMax(redhig);//最大起点金额
            detail.setRedeemMin(redlow);//最小起点金额
            // The detail response is not read for a risk level, so it stays null in detail mode.
            // Only the list mode fills it, from rsklvl.
            detail.setRiskLev(null);//风险等级


            //银行特有字段
            List<FinancingBankField> bankFields = new ArrayList<>(16);
            bankFields.add(new FinancingBankField("maacod", maacod, ResManager.loadKDString("代理机构", "QueryFinancingDetailImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("redctl", redctl, ResManager.loadKDString("赎回控制", "QueryFinancingDetailImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("purctl", purctl, ResManager.loadKDString("申购控制", "QueryFinancingDetailImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("sbsctl", sbsctl, ResManager.loadKDString("认购控制", "QueryFinancingDetailImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("bnsctl", bnsctl, ResManager.loadKDString("分红控制", "QueryFinancingDetailImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("qtybas", qtybas, ResManager.loadKDString("交易份额基数", "QueryFinancingDetailImpl_15", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("qtyhig", qtyhig, ResManager.loadKDString("申购金额上限", "QueryFinancingDetailImpl_16", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("qtylow", qtylow, ResManager.loadKDString("申购金额下限", "QueryFinancingDetailImpl_17", "ebg-aqap-banks-cmb-opa", new Object[0])));
            // Subscription, purchase and redemption dates are stored as the bank's raw strings.
            // Unlike begdat and enddat, they are not parsed into LocalDate, so malformed values do
            // not throw.
            bankFields.add(new FinancingBankField("sbsbdt", sbsbdt, ResManager.loadKDString("认购开始日期", "QueryFinancingDetailImpl_18", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("sbsedt", sbsedt, ResManager.loadKDString("认购结束日期", "QueryFinancingDetailImpl_19", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("sbsprc", sbsprc, ResManager.loadKDString("认购价格", "QueryFinancingDetailImpl_20", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("navdat", navdat, ResManager.loadKDString("价格日期", "QueryFinancingDetailImpl_7", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("purbdt", purbdt, ResManager.loadKDString("申购开始日期", "QueryFinancingDetailImpl_21", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("puredt", puredt, ResManager.loadKDString("申购结束日期", "QueryFinancingDetailImpl_22", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("redbdt", redbdt, ResManager.loadKDString("赎回开始日期", "QueryFinancingDetailImpl_23", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("rededt", rededt, ResManager.loadKDString("赎回结束日期", "QueryFinancingDetailImpl_24", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("bnscnt", bnscnt, ResManager.loadKDString("累计分红次数", "QueryFinancingDetailImpl_25", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("bnsamt", bnsamt, ResManager.loadKDString("累计分红金额", "QueryFinancingDetailImpl_26", "ebg-aqap-banks-cmb-opa", new Object[0])));
            bankFields.add(new FinancingBankField("bnsqty", bnsqty, ResManager.loadKDString("累计分红份额", "QueryFinancingDetailImpl_27", "ebg-aqap-banks-cmb-opa", new Object[0])));
            detail.setBankFields(bankFields);


            // At most one detail is returned, holding the standard values set above plus the
            // nineteen bank fields.
            return new EBBankQueryFinancingDetailResponse(detailList);


        }

    }
}
