/*
 * Fetches digital-currency wallet transaction details for a date range through transaction
 * b2e0668, and serves current and historical queries the same way. processDetail pages through the
 * results: it resets the paging state, calls the inherited doBiz repeatedly, and moves the start
 * record forward by PAGE_SIZE after each call until the last-page flag is set. pack writes the
 * current start record and the page size into the request. parse reads the reply's status code to
 * set that flag, then turns each accepted record into a DetailInfo. The paging state lives in the
 * inherited current-page and last-page values, so pack and parse depend on processDetail having
 * set them first.
 */
package kd.ebg.aqap.banks.boc.ecny.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Packer;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccessManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/*
 * 数币明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    /**
     * Used to log records that are skipped because their own status is not B001.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);
    /**
     * Records asked for per request, and also the step by which the start record moves between
     * requests.
     */
    static final int PAGE_SIZE = 50;//每页数量

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        // Historical queries reuse the same paging loop as current ones; only the dates in the
        // request differ.
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    private List<DetailInfo> processDetail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Paging restarts at record 1 for every query, so no state from an earlier run on this
        // instance carries over.
        setCurrentPage("1");
        boolean lastPage = false;
        setLastPage(lastPage);
        while (!lastPage) {
            EBBankDetailResponse response = this.doBiz(request);

            // A null response or a null detail list adds nothing, but it does not stop the loop.
            if (Objects.nonNull(response) && Objects.nonNull(response.getDetails())) {
                detailInfos.addAll(response.getDetails());
            }

            // 起始记录号后移一页
            setCurrentPage(Integer.parseInt(getCurrentPage()) + PAGE_SIZE);
            // The loop ends only once parse has set the last-page flag. With a page size of 50,
            // three requests start at records 1, 51 and 101.
            lastPage = isLastPage();
        }
        return detailInfos;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // Same lock pattern as in the balance service: the token is taken and then released in
        // finally, with release errors ignored.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            BankAcnt acnt = request.getHeader().getAcnt();
            String accNo = acnt.getAccNo();
            Element root = Packer.getHeader(token, "b2e0668");

            Element trans = JDomUtils.addChild(root, "trans");

            Element trn = JDomUtils.addChild(trans, "trn-b2e0668-rq");

            Element rq = JDomUtils.addChild(trn, "b2e0668-rq");

            JDomUtils.addChild(rq, "walletid", accNo);
            // Dates are sent in compact yyyyMMdd form through BASIC_ISO_DATE.
            JDomUtils.addChild(rq, "begindate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            JDomUtils.addChild(rq, "enddate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            // Despite the element name, the value is the start record number kept by processDetail
            // (1, 51, 101, ...), while numperpage carries the page size.
            JDomUtils.addChild(rq, "pagesize", getCurrentPage());
            JDomUtils.addChild(rq, "numperpage", String.valueOf(PAGE_SIZE));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {

        List<DetailInfo> detailList = new ArrayList<>(16);

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Parser.parserB2eError(root);// 异常处理

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0668-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer code gets a token check before paging is decided.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // B001 and B003 end paging and B002 asks for another page. Any other code leaves the flag
        // as it was, but it is thrown as a service exception just below, so the loop never goes on
        // with it.
        if ("B001".equalsIgnoreCase(rspcod) || "B003".equalsIgnoreCase(rspcod)) {
            this.setLastPage(true);
        } else if ("B002".equalsIgnoreCase(rspcod)) {
            this.setLastPage(false);
        }
        // B003 returns an empty list before any record is read; the flag has already been set to
        // end paging.
        if ("B003".equalsIgnoreCase(rspcod)) {// 无查询结果
            return new EBBankDetailResponse(detailList);
        }
        if (!("B001".equalsIgnoreCase(rspcod) || "B002".equalsIgnoreCase(rspcod))) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("查询交易明细失败:%s", "DetailImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]), rspcod + rspmsg));
        } else {
            // Each b2e0668-rs child is one transaction record with its own status block.
            List children = trn.getChildren("b2e0668-rs");

            // When there are no records, that empty list is returned as the details.
            if (null == children || children.size() == 0) {

                List list = children;
                return new EBBankDetailResponse(list);

            } else {

                for (Object record1 : children) {
                    final Element record = (Element)record1;
                    // 明细组装
                    if ("b2e0668-rs".equalsIgnoreCase(record.getName())) {
                        DetailInfo info = parseEachDetailB2e0035(record, request.getHeader().getAcnt());
                        // Records that map to null are dropped, because their own status or their
                        // transaction status is not accepted.
                        if (info == null) {
                            continue;
                        }
                        detailList.add(info);
                    }
                }
            }
        }
        return new EBBankDetailResponse(detailList);
    }

    /**
     * Maps one record to a DetailInfo, or returns null when the record's rspcod is not B001 or its
     * transstatus is not "03". The wallet number and name in the record become the detail's
     * account, and the account passed in supplies only the currency.
     */
    private DetailInfo parseEachDetailB2e0035(Element record, BankAcnt acnt) {
        Element status = record.getChild("status");
        Element rspCode = status.getChild("rspcod");
        if ("B001".equalsIgnoreCase(rspCode.getTextTrim())) {
            DetailInfo detail = new DetailInfo();
            String transstatus = record.getChildTextTrim("transstatus");
            if (!"03".equals(transstatus)) {
                return null;// 非成功状态不处理
            }
            String payAcntNumber = record.getChildTextTrim("walletno");
            String payAcntName = record.getChildTextTrim("walletname");
            String objwletinstno = record.getChildTextTrim("objwletinstno");// 对端钱包机构编号
            BankAcnt payAcnt = new BankAcnt();
            payAcnt.setAccName(payAcntName);
            payAcnt.setAccNo(payAcntNumber);
            payAcnt.setCnaps(objwletinstno);
            detail.setAccNo(payAcntNumber);
            detail.setAccName(payAcntName);
            detail.setCurrency(acnt.getCurrency());
            String objectwalletn = record.getChildTextTrim("objectwalletn");// 对端钱包编号
            String objectwalletname = record.getChildTextTrim("objectwalletname");// 对端钱包名称
            String furinfo = record.getChildTextTrim("furinfo");// 用途
            // When the record has no counterpart wallet number, the counterpart is taken from
            // acctno and actname instead.
            if (StringUtils.isEmpty(objectwalletn)) {
                objectwalletn = record.getChildTextTrim("acctno");
                objectwalletname = record.getChildTextTrim("actname");
            }
            detail.setOppAccNo(objectwalletn);
            detail.setOppAccName(objectwalletname);
            detail.setExplanation(furinfo);
            String effdcflag = record.getChildTextTrim("effdcflag");
            String amount = record.getChildTextTrim("amount");
            String trantype = record.getChildTextTrim("trantype");
            // Only the exact string Dr counts as debit; anything else, including an empty flag,
            // books the amount as credit and sets the other side to 0.00. A missing or non-numeric
            // amount throws NumberFormatException.
            if ("Dr".equals(effdcflag)) {// 借贷方向：Dr计借方金额，否则计贷方金额
                detail.setCreditAmount(new BigDecimal("0.00"));
                detail.setDebitAmount(new BigDecimal(amount));
            } else {
                detail.setCreditAmount(new BigDecimal(amount));
                detail.setDebitAmount(new BigDecimal("0.00"));
            }
            String transtime = record.getChildTextTrim("transtime");
            // transtime holds date and time with no separator between them, matching the pattern
            // yyyy-MM-ddHH:mm:ss. The same string fills both the date and the date-time, and any
            // other layout throws DateTimeParseException.
            detail.setTransDate(LocalDate.parse(transtime, DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss")));
            detail.setTransTime(LocalDateTime.parse(transtime, DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss")));
            return detail;
        } else {
            log.info("银行返回状态(rspcod不是B001,银企不处理)" + rspCode.getTextTrim() + "," + status.getTextTrim());
            return null;// 银行返回状态不是成功的，直接跳过
        }

    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same servlet path as the balance service.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String getDeveloper() {
        return "Sam Roe";
    }

    @Override
    public String getBizCode() {
        // This code matches the one written into the request header and the element names.
        return "b2e0668";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数币明细查询接口", "DetailImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }

}
