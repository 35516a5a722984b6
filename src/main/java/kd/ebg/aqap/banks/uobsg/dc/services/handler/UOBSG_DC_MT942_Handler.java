/*
 * Parses MT942 intraday statement files from UOBSG into OverseaDetail records and marks matching
 * outgoing payments as successful. processFile filters by file name, reads the file as SWIFT text
 * blocks and hands each block to parseCurrDetails. parseCurrDetails takes the account from tag 25
 * and the currency from tag 34F, then parse61To86Tags walks every 61 entry. Each 61 entry dated
 * today becomes a detail, filled in from its 86 narrative by parseField86Payment or
 * parseField86Collect according to its debit/credit mark. Results accumulate in the caller's
 * lists, and initContext must run first because each detail reads the bank version from that
 * context.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT942Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field34F;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field86;
import kd.ebg.aqap.proxy.swift.utils.SwiftTagsUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * MT942当日交易明细解析器
 */
public class UOBSG_DC_MT942_Handler extends AbstractMT942Handler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(UOBSG_DC_MT942_Handler.class);

    /**
     * Stores the context whose bank version ID is written on every detail, so it must be called
     * before processFile.
     */
    public void initContext(EBContext context) {
        this.context = context;
    }

    @Override
    public boolean isNeedToProcessFile(String filename) {
        // A name with a hyphen, or with both '(' and ')', is rejected even when it contains MT942,
        // so a name like MT942(1).txt is skipped. Otherwise the name only needs the substring
        // MT942 somewhere.
        if (filename.contains("-") || (filename.contains("(") && filename.contains(")")))
            return false;
        return filename.contains("MT942");
    }

    @Override
    protected void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {
        String filename = file.getName();
        if (!isNeedToProcessFile(filename)) {
            return;
        }
        // Any exception from reading or parsing is logged and swallowed. Details from blocks
        // parsed before the failure stay in the lists, and the remaining blocks of the file are
        // not parsed.
        try {
            List<SwiftTextBlock> list = super.readFileContentAsString(file);
            for (SwiftTextBlock aList : list) {
                parseCurrDetails(aList, filename, detailInfoList, payInfoList, balanceInfoList);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理当日交易明细报告[%1$s]出错:%2$s","CITI_DC_MT942_Handler_1","ebg-aqap-banks-citi-dc",new Object[0]), filename, e));
        }
    }

    /**
     * The account number (tag 25, component 1) and the currency (tag 34F, component 1) apply to
     * every 61 entry of the block.
     */
    private void parseCurrDetails(SwiftTextBlock swiftTextBlock, String filename, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) throws Exception {

        Field25 field25 = new Field25(swiftTextBlock.getTagValue("25"));
        logger.info("Field25:" + field25.toString());

        Field34F field34F = new Field34F(swiftTextBlock.getTagValue("34F"));

        String acntNumber = field25.getComponent1(); // acntNumber

        String currency = field34F.getComponent1(); // currency

        parse61To86Tags(swiftTextBlock, acntNumber, currency, filename, detailInfoList, payInfoList);
    }


    private void parse61To86Tags(SwiftTextBlock swiftTextBlock, String acntNumber, String currency, String filename, List<OverseaDetail> detailList, List<PaymentInfo> payInfoList) {
        List<Tag> tags = swiftTextBlock.getTags();
        int[] tag61Index = SwiftTagsUtils.getTagsIndex(tags, "61");
        // A block with no 61 entry adds nothing.
        if (0 == tag61Index.length) return;

        for (int aTag61Index : tag61Index) {// field61和field86是1对1的关系

            Field61 field61 = new Field61(tags.get(aTag61Index).getTagValue());

            // The duplicate-check ID is the 61 field's string form with every ", " removed and its
            // first and last characters cut off, so it changes whenever any 61 component changes.
            String onlyId = field61.toString().replaceAll(", ", "");
            onlyId = onlyId.substring(1, onlyId.length() - 1);//判断重复用的id


            Date now = new Date();
            OverseaDetail detail = new OverseaDetail();

            detail.setDetail_no(onlyId);  // 交易流水

            // The customer ID comes from the static EBContext.getContext(), while the bank version
            // below comes from the context set through initContext.
            detail.setCustomId(EBContext.getContext().getCustomID());

            LocalDate today = LocalDate.now();
            String now1 = today.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            String substring = now1.substring(0, 4);
            // Component 2 is prefixed with the current year and compared with today's yyyyMMdd
            // string. Only a four-character month-day equal to today passes; an entry from any
            // other day is skipped and never added.
            String c = substring + field61.getComponent2();

            if (!now1.equals(c)) {
                logger.info(ResManager.loadKDString("该笔明细交易日期不是今天，不进行解析","CITI_DC_MT942_Handler_2","ebg-aqap-banks-citi-dc",new Object[0]));
                continue;
            }

            detail.setTxDate(LocalDate.parse(c, DateTimeFormatter.ofPattern("yyyyMMdd"))); // 入账日期
            detail.setNumber(acntNumber); // 交易账号
            detail.setPayBankName("UOBSG");
            detail.setPayBankVersion(this.context.getBankVersionID());

            detail.setDetailFileName(filename);
            detail.setCreatetime(LocalDateTime.now());
            detail.setCurrency(currency); // 币种

            detail.setTransType(field61.getComponent6()); //交易类型

            BigDecimal amount = field61.getComponent5AsBigDecimal();
            String creditOrDebit = field61.getComponent3();

            // C/EC and D/ED keep the amount as given. RC and RD keep the same flag but negate the
            // amount, so an RC of 100.00 is stored as CREDIT -100.00. Any other mark leaves both
            // the flag and the amount unset, and the entry is still added.
            if ("C".equalsIgnoreCase(creditOrDebit) || "EC".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("CREDIT"); // 收付标识:收入
                detail.setTxAmt(amount);
            } else if ("D".equalsIgnoreCase(creditOrDebit) || "ED".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("DEBIT"); // 收付标识:支出
                detail.setTxAmt(amount);
            } else if ("RC".equalsIgnoreCase(creditOrDebit)) {
                //RC冲贷
                detail.setCordFlag("CREDIT");
                detail.setTxAmt(amount.multiply(new BigDecimal("-1")));
            } else if ("RD".equalsIgnoreCase(creditOrDebit)) {
                //RD冲借
                detail.setCordFlag("DEBIT");
                detail.setTxAmt(amount.multiply(new BigDecimal("-1")));
            } else {
                logger.info(String.format(ResManager.loadKDString("未能确定借贷标志[%1$s]所属的类型,无法设置金额借贷方向.","CITI_DC_MT942_Handler_3","ebg-aqap-banks-citi-dc",new Object[0]), creditOrDebit));
            }

            // 前置申请编号
            String custRef = (field61.getComponent7() == null) ? "" : field61.getComponent7().trim().toLowerCase(); //小写
            // The trimmed, lower-cased reference (empty when component 7 is missing) is stored on
            // the detail and also used below as the payment's bank detail sequence ID.
            detail.setExtField1(custRef);
            logger.info("Field61:" + field61.toString());

            // Only an 86 tag found between this 61 tag's index and the next position is used as
            // its narrative. Without one, the detail gets no explanation or counterparty fields.
            Tag tag86 = SwiftTagsUtils.getTagBetween(tags, "86", aTag61Index, aTag61Index + 1);
            if (null != tag86) {
                Field86 field86 = new Field86(tag86.getTagValue());
                logger.info("Field86:" + field86.toString());

                StringBuilder str = new StringBuilder();
                List<String> field86List = field86.getComponents();
                for (String fie : field86List) {
                    // Blank components and the literal text "null" are dropped, and the rest are
                    // joined without separators.
                    if (!StringUtils.isEmpty(fie) && !"null".equals(fie)) {
                        str.append(fie);
                    }
                }
                detail.setExplanation(str.toString());  // 摘要

                // 86有些域需要从摘要中解析
                if ("DEBIT".equals(detail.getCordFlag())) {
                    parseField86Payment(str.toString(), detail);
                } else {
                    parseField86Collect(str.toString(), detail);
                }
                // A NONREF counterparty name is replaced with an empty string.
                if ("NONREF".equalsIgnoreCase(detail.getBenefitAccName()))
                    detail.setBenefitAccName("");
            }

            // 根据前置申请编号更新付款状态
            try {
                PaymentInfo paymentInfo = OverseaDBHelper.getPaymentInfoByBankDetailSeqId(custRef);
                // Only plain debits (D or ED) mark the stored payment SUCCESS and add it to
                // payInfoList. Credits and RD reversals leave the payment untouched, and an empty
                // reference is still looked up.
                if (paymentInfo != null && ("D".equalsIgnoreCase(creditOrDebit) || "ED".equalsIgnoreCase(creditOrDebit))) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "UOBSG_DC_MT942_Handler_0", "ebg-aqap-banks-uobsg-dc", new Object[0]), "PAY_SUCCESS",
                            ResManager.loadKDString("交易成功", "UOBSG_DC_MT942_Handler_0", "ebg-aqap-banks-uobsg-dc", new Object[0]));
                    payInfoList.add(paymentInfo);
                }
            } catch (Exception e) {
                // A lookup failure is only logged, and the detail is still added below.
                logger.info(String.format(ResManager.loadKDString("查询数据库中的付款数据失败，无法更新付款状态%1$s","CITI_DC_MT942_Handler_4","ebg-aqap-banks-citi-dc",new Object[0]), e));
            }
            detailList.add(detail);
        }
    }

    /**
     * Each value runs from just after its /XX/ marker to the next '/' or to the end of the string.
     * For "/BI/123/BN/ABC" the account is 123 and the name is ABC. An absent marker leaves its
     * field untouched, and only the first occurrence of a marker counts.
     */
    private void parseField86Payment(String field86, OverseaDetail detail) {
        int begin = field86.indexOf("/BI/");
        int end = field86.indexOf("/BN/");
        if (begin != -1) {//1.1对应 BI
            String str = field86.substring(begin + 4);
            String accNo = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
            detail.setBenefitAccNo(accNo);
        }
        if (end != -1) {//1.2对应 BN
            String str = field86.substring(end + 4);
            String accName = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
            detail.setBenefitAccName(accName);
        }
        begin = field86.indexOf("/AB/");
        if (begin != -1) {//2.1对应 AB
            String str = field86.substring(begin + 4);
            String bankName = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
            detail.setBenefitBankName(bankName);
        }
    }

    /**
     * /BO1/ takes precedence over /OB1/. With /BO1/, its value is the counterparty name, /BO/
     * gives the account and /OB/ gives the bank. With only /OB1/, its value is the bank name, /OB/
     * gives the account and /BO/ gives the name. Each value ends at the next '/' or at the end of
     * the string.
     */
    private void parseField86Collect(String field86, OverseaDetail detail) {
        int begin = field86.indexOf("/BO1/");
        int end = field86.indexOf("/OB1/");
        if (begin != -1) {//1.1对应 BO1
            String str = field86.substring(begin + 5);
            String accName = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
            detail.setBenefitAccName(accName);
            begin = field86.indexOf("/BO/");
            if (begin != -1) {
                str = field86.substring(field86.indexOf("/BO/") + 4);
                String accNo = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
                // The pattern keeps only digits and parentheses, so "12-34 5" becomes "12345".
                accNo = Pattern.compile("[^(0-9)]").matcher(accNo).replaceAll("").trim();
                detail.setBenefitAccNo(accNo);
            }
            begin = field86.indexOf("/OB/");
            if (begin != -1) {//2.1对应 OB
                str = field86.substring(begin + 4);
                String bankName = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
                detail.setBenefitBankName(bankName);
            }
        } else if (end != -1) {
            //1.1对应 OB1
            String str = field86.substring(end + 5);
            String bankName = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
            detail.setBenefitBankName(bankName);
            end = field86.indexOf("/OB/");
            if (end != -1) {
                str = field86.substring(field86.indexOf("/OB/") + 4);
                String accNo = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
                accNo = Pattern.compile("[^(0-9)]").matcher(accNo).replaceAll("").trim();
                detail.setBenefitAccNo(accNo);
            }
            end = field86.indexOf("/BO/");
            if (end != -1) {
                str = field86.substring(field86.indexOf("/BO/") + 4);
                String accName = str.substring(0, str.indexOf("/") == -1 ? str.length() : str.indexOf("/"));
                detail.setBenefitAccName(accName);
            }
        } else {
            // With neither marker present, no counterparty fields are set.
            logger.info(ResManager.loadKDString("既没/BO1/，也没/OB1/","CITI_DC_MT942_Handler_5","ebg-aqap-banks-citi-dc",new Object[0]));
        }
    }


}
