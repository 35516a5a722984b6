/*
 * Turns bank statement files whose names contain MT940 into transaction details, payment status
 * updates and balance records. processFile reads a file into SWIFT text blocks through the base
 * class and passes each block to parseHistoryDetails. That method reads the account, currency and
 * balance tags and has parse61To86Tags build one detail per 61 tag, parsing its 86 narrative with
 * the payment or collection parser. It then runs calcBalance over the details added for that block
 * and appends one balance record. Results are only appended to the caller's three lists, and
 * detail building reads the context that initContext stores.
 */
package kd.ebg.aqap.banks.uobsg.dc.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT940Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field20;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field28C;
import kd.ebg.aqap.proxy.swift.model.field.Field60F;
import kd.ebg.aqap.proxy.swift.model.field.Field60M;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field62F;
import kd.ebg.aqap.proxy.swift.model.field.Field64;
import kd.ebg.aqap.proxy.swift.model.field.Field86;
import kd.ebg.aqap.proxy.swift.utils.SwiftTagsUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Description      :以银行返回的交易明细（MT940）报文为基础来进行解析
 */
public class UOBSG_DC_MT940_Handler extends AbstractMT940Handler {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(UOBSG_DC_MT940_Handler.class);

    @Override
    public void initContext(EBContext ebContext) {
        // Stores the context in the inherited field; parse61To86Tags later reads the bank version
        // from it, so this must run before any file is processed.
        this.context = ebContext;
    }
    
    @Override
    public boolean isNeedToProcessFile(String fileName){
        // The match is case-sensitive and may fall anywhere in the name, so "x_MT940.txt" is
        // processed but "mt940.txt" is not.
        return fileName.contains("MT940");
    }

    @Override
    protected void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {
        String fileName = file.getName();
        // Checked again here so that files passed in directly are still filtered by name.
        if(!isNeedToProcessFile(fileName)){
            return;
        }
        List<SwiftTextBlock> blocks = null;
        // The loop sits inside the try, so an exception in one block skips every later block of
        // the same file; the error is logged and not rethrown, and lists filled by earlier blocks
        // keep their entries.
        try {
            // 读取交易明细文件
            blocks = super.readFileContentAsString(file);
            for (SwiftTextBlock swiftTextBlock : blocks) {
                parseHistoryDetails(swiftTextBlock,fileName,detailInfoList,payInfoList,balanceInfoList);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理前日交易明细报告[%1$s]出错:%2$s", "CITI_DC_MT940_Handler_2", "ebg-aqap-banks-citi-dc", new Object[0]), fileName, e.getMessage()), e);
        }
    }

    /**
     * 解析MT940文件信息
     * @param swiftTextBlock
     * @param fileName
     * @param detailInfoList
     * @param payInfoList
     * @param balanceInfoList
     */
    private void parseHistoryDetails(SwiftTextBlock swiftTextBlock,String fileName,List<OverseaDetail> detailInfoList,List<PaymentInfo> payInfoList,List<OverseaBalance> balanceInfoList) {
        Field20 field20 = new Field20((swiftTextBlock.getTagValue("20")));
        Field25 field25 = new Field25((swiftTextBlock.getTagValue("25")));
        Field28C field28C = new Field28C((swiftTextBlock.getTagValue("28C")));

        Field60F field60F = new Field60F((swiftTextBlock.getTagValue("60F")));
        Field60M field60M = new Field60M((swiftTextBlock.getTagValue("60M")));
        Field62F field62F = new Field62F((swiftTextBlock.getTagValue("62F")));

        logger.info("Field62F:" + field62F.toString());
        logger.info("Field20:" + field20.toString());
        logger.info("Field25:" + field25.toString());
        logger.info("Field28C:" + field28C.toString());
        logger.info("Field60F:" + field60F.toString());
        logger.info("Field60M:" + field60M.toString());

        // 变量定义
        String acntNumber = field25.getComponent1();
        // Currency comes from the 60F opening balance and falls back to the 60M tag when 60F gives
        // none.
        String currency = field60F.getComponent3();
        if(StringUtils.isEmpty(currency)){
            currency = field60M.getComponent3();
        }
        Calendar calendar = field62F.getComponent2AsCalendar() ;
        // Every detail of this block gets the 62F closing-balance date as its transaction date,
        // converted in the JVM's default time zone.
        LocalDate transDate = calendar.getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() ;

        // 开始解析交易明细信息
        int startSize = detailInfoList.size();
        List<OverseaDetail> listDetails = parse61To86Tags(swiftTextBlock,acntNumber,currency,fileName,detailInfoList,payInfoList,transDate);

        // 把61field 到86field中返回的交易明细放入明细列表
        if(listDetails.size()>0) {
            // Only the zero-balance entries returned here are added now, after the ordinary ones,
            // and their create time set during parsing is overwritten.
            for (OverseaDetail detailInfo : listDetails) { //入库时间
                detailInfo.setCreatetime(LocalDateTime.now());
            }
            detailInfoList.addAll(listDetails);
        }

        // 获取64Field  Closing Available Balance 期末可用余额
        Field64 field64 = new Field64( swiftTextBlock.getTagValue("64") );
        logger.info("Field64:" + field64.toString());

        // 取期初余额，借方余额取负值
        BigDecimal lastBalance ;
        try {
            // If 60F has no amount, both amount and sign are taken from 60M; a "D" sign then
            // negates the value, so a debit opening of 1500.00 becomes -1500.00.
            lastBalance = field60F.getComponent4AsBigDecimal();
            String balanceSign = field60F.getComponent1AsString();
            if ( null == lastBalance) {
                lastBalance = field60M.getComponent4AsBigDecimal();
                balanceSign = field60M.getComponent1AsString();
            }
            if ("D".equalsIgnoreCase(balanceSign)) {
                lastBalance = lastBalance.multiply(new BigDecimal("-1"));
            }
        }catch (Exception e){
            logger.info(ResManager.loadKDString("获取历史明细Opening Balance 余额失败%1$s", "CITI_DC_MT940_Handler_1", "ebg-aqap-banks-citi-dc", new Object[0]),e);
            // Rethrown after logging, so processFile's handler stops the file and no balance
            // record is built for this block.
            throw e;
        }
        // The running balance follows list order, so zero-balance entries, appended last, are
        // applied after all ordinary entries of the block.
        calcBalance(detailInfoList.subList(startSize, detailInfoList.size()),lastBalance,acntNumber);

        // 转换当前余额时间  以62F为准
        Calendar calendar62F = field62F.getComponent2AsCalendar();
        LocalDateTime currentBalanceDate = calendar62F.getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

        // 转换currentAvlBalance
        BigDecimal currentAvlBalance = field62F.getComponent4AsBigDecimal() ;   // 以62F期末余额为准

        // 转换期末可用余额
        BigDecimal closeAvlBalance = field64.getComponent4AsBigDecimal();

        // 组装余额信息
        OverseaBalance oBalance = new OverseaBalance();
        oBalance.setNumber(acntNumber);
        oBalance.setCurrency(currency);
        oBalance.setCurrentBalance(currentAvlBalance);
        oBalance.setAvailableBalance(closeAvlBalance);
        oBalance.setLastDayBalance(lastBalance);
        oBalance.setBalanceDate(currentBalanceDate);
        // The file name is recorded as the source of this balance update.
        oBalance.setUpdateSource(fileName);

        // 将实体类放入集合中
        balanceInfoList.add(oBalance);
    }

    /**
     * 解析前日交易明细的MT940文件使用 【61】-【86】  标签配对进行明细解析
     *
     * @param swiftTextBlock
     * @param acntNumber
     * @param currency
     * @param fileName
     * @param detailInfoList
     * @param payInfoList
     * @param transDate
     * @return
     */
    private List<OverseaDetail> parse61To86Tags(SwiftTextBlock swiftTextBlock, String acntNumber, String currency,String fileName, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, LocalDate transDate) {
        List<Tag> tags = swiftTextBlock.getTags();
        List<OverseaDetail> listDetails = new ArrayList<>();

        // 获取【61】标签的位置信息，没有该标签就直接返回
        int[] field61Index = SwiftTagsUtils.getTagsIndex(tags, "61");
        // A block with no 61 tags yields an empty list and adds no details.
        if (0 == field61Index.length) {
            return listDetails;
        }
        for (int m : field61Index) {
            // 61field
            Field61 field61 = new Field61(tags.get(m).getTagValue());

            // The detail number is built from Field61's string form with every ", " removed and
            // the first and last characters dropped; a form like "[A, B, C]" would give "ABC".
            String onlyId = field61.toString().replaceAll(", ", "");
            onlyId = onlyId.substring(1, onlyId.length() - 1);

            // 解析一笔交易明细数据配对成功，生成明细信息
            OverseaDetail oDeatil = new OverseaDetail();
            oDeatil.setDetail_no(onlyId);
            oDeatil.setNumber(acntNumber);
            oDeatil.setPayBankName("UOBSG");
            oDeatil.setPayBankVersion(context.getBankVersionID());
            oDeatil.setDetailFileName(fileName);
            oDeatil.setCreatetime(LocalDateTime.now());
            oDeatil.setCustomId(EBContext.getContext().getCustomID());
            oDeatil.setTxDate(transDate);
            oDeatil.setCurrency(currency);

            // 交易金额
            BigDecimal txAmt = field61.getComponent5AsBigDecimal();
            // 针对借贷标志的信息处理 进行设置
            String creditOrDebit = field61.getComponent3();
            // For a flag other than C or D, neither the flag nor the amount is set; calcBalance
            // then leaves the running balance unchanged for this entry but still stores it.
            if ("C".equalsIgnoreCase(creditOrDebit)) {
                oDeatil.setCordFlag("CREDIT");
                oDeatil.setTxAmt(txAmt);
            } else if ("D".equalsIgnoreCase(creditOrDebit)) {
                oDeatil.setCordFlag("DEBIT");
                oDeatil.setTxAmt(txAmt);
            } else {
                // 异常处理方案
                logger.info(ResManager.loadKDString("未能确定借贷标志[%1$s]所属的类型,无法设置金额借贷方向.", "CITI_DC_MT942_Handler_3", "ebg-aqap-banks-citi-dc", new Object[0]),creditOrDebit);
            }

            //需要设置的信息
            String ProgressNum = field61.getComponent7()==null? "":field61.getComponent7().trim().toLowerCase();
            oDeatil.setExtField1(ProgressNum);// 存放客户流水号

            logger.info("Field61:" + field61.toString());
            String transType = field61.getComponent6();
            oDeatil.setTransType(transType);
            // The payment id comes from component 9 for NCHK entries and from the lower-cased
            // reference for NTRF entries; other transaction types get none.
            if("NCHK".equals(transType)){
                oDeatil.setPayid(field61.getComponent9());
            }else if("NTRF".equals(transType)){
                oDeatil.setPayid(ProgressNum);
            }

            // 获取逻辑上的86-tag
            Tag field86Tag = SwiftTagsUtils.getTagBetween(tags, "86", m, m + 1);

            // 取出tag86中的附言信息
            if (null != field86Tag) {
                // field86
                Field86 field86 = new Field86(field86Tag.getTagValue());
                logger.info("Field86:" + field86.toString());
                // 明细附言信息
                StringBuilder builder = new StringBuilder();
                List<String> components = field86.getComponents();
                for (String f86:components ) {
                    // Components that are empty or hold the literal text "null" are skipped, and
                    // the rest are joined with no separator.
                    if (StringUtils.isEmpty(f86) || "null" .equals(f86)){
                        continue;
                    }
                    builder.append(f86);
                }
                oDeatil.setExplanation(builder.toString());

                //对方信息回写
                if("DEBIT".equals(oDeatil.getCordFlag())){
                    parseField86Payment(builder.toString(), oDeatil);
                }else{
                    parseField86Collect(builder.toString(), oDeatil);
                }
                // 对方户名为"NONREF"时清空
                if("NONREF".equalsIgnoreCase(oDeatil.getBenefitAccName()) ){
                    oDeatil.setBenefitAccName("");
                }
            }

            // 通过客户流水号查找数据库中对应的付款单并把其状态更新为成功
            try {
                PaymentInfo oPayInfo = OverseaDBHelper.getPaymentInfoByBankDetailSeqId(ProgressNum);
                // Only debit entries mark the matched payment as successful and report it to the
                // caller; credits with a matching reference are left untouched.
                if (oPayInfo != null && "D".equalsIgnoreCase(creditOrDebit)) {
                    EBGBusinessUtils.setPaymentState(oPayInfo, PaymentState.SUCCESS,ResManager.loadKDString("交易成功", "UOBSG_DC_MT940_Handler_0", "ebg-aqap-banks-uobsg-dc", new Object[0]),"PAY_SUCCESS",ResManager.loadKDString("交易成功", "UOBSG_DC_MT940_Handler_0", "ebg-aqap-banks-uobsg-dc", new Object[0]));
                    payInfoList.add(oPayInfo);
                }
            } catch (Exception e) {
                // A failed lookup is logged and skipped, and the detail itself is still recorded
                // below.
                logger.info(String.format(ResManager.loadKDString("查询数据库中的付款数据失败，无法更新付款状态%1$s", "CITI_DC_MT942_Handler_4", "ebg-aqap-banks-citi-dc", new Object[0]), e.getMessage()), e);
            }

            // 零余额交易放入返回列表，其余直接放入明细列表
            if(field61.getComponent9() != null && field61.getComponent9().contains("ZERO BALANCE TRANSACTION")){
                listDetails.add(oDeatil);
            }else{
                detailInfoList.add(oDeatil);
            }
        }
        return listDetails;
    }

    /*
 * 对方账号：/BI/；
 * 对方户名：/BN/；
 * 对方开户行：/AB/；
 */
    private void parseField86Payment(String strField86, OverseaDetail oDeatil) {

        // Each value runs from just after its marker to the next "/" or to the end of the text,
        // and only the first occurrence counts; "/BI/12345/BN/ACME/AB/BANK" gives account 12345,
        // name ACME and bank BANK.
        int startIndex = strField86.indexOf("/BI/");
        if (startIndex != -1) {
            String strTmp = strField86.substring(startIndex + 4);
            int endIndex = strTmp.indexOf("/");
            String accNo = endIndex == -1 ? strTmp : strTmp.substring(0, endIndex);
            oDeatil.setBenefitAccNo(accNo);
        }

        startIndex = strField86.indexOf("/BN/");
        if (startIndex != -1) {
            String strTmp = strField86.substring(startIndex + 4);
            int endIndex = strTmp.indexOf("/");
            String accName = endIndex == -1 ? strTmp : strTmp.substring(0, endIndex);
            oDeatil.setBenefitAccName(accName);
        }

        startIndex = strField86.indexOf("/AB/");
        if (startIndex != -1) {
            String strTmp = strField86.substring(startIndex + 4);
            int endIndex = strTmp.indexOf("/");
            String bankName = endIndex == -1 ? strTmp : strTmp.substring(0, endIndex);
            oDeatil.setBenefitBankName(bankName);
        }

    }

    /*
     * 有/BO1/时：对方户名/BO1/，对方账号/BO/，对方开户行/OB/；
     * 否则有/OB1/时：对方开户行/OB1/，对方账号/OB/，对方户名/BO/
     */
    private void parseField86Collect(String strField86, OverseaDetail oDeatil) {

        // When both markers are present, /BO1/ wins; with /BO1/ the name comes from /BO1/, the
        // account from /BO/ and the bank from /OB/.
        int startIndexField86BO1 = strField86.indexOf("/BO1/");
        int startIndexField86OB1 = strField86.indexOf("/OB1/");
        if (startIndexField86BO1 != -1) {
            String strTmp = strField86.substring(startIndexField86BO1 + 5);
            int endIndex = strTmp.indexOf("/");
            String accName = endIndex == -1 ? strTmp : strTmp.substring(0, endIndex);
            oDeatil.setBenefitAccName(accName);

            // The search text "/BO/" does not match "/BO1/", since a "1" follows "BO" there, so
            // the account is read from a separate /BO/ marker.
            startIndexField86BO1 = strField86.indexOf("/BO/");
            if (startIndexField86BO1 != -1) {
                String str = strField86.substring(strField86.indexOf("/BO/") + 4);
                endIndex = str.indexOf("/");
                String accNo = endIndex == -1 ? str : str.substring(0, endIndex);

                //去除非数字的值
                String regEx = "[^(0-9)]"; //只获取账号的值
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(accNo);
                accNo = m.replaceAll("").trim();
                oDeatil.setBenefitAccNo(accNo);
            }

            startIndexField86BO1 = strField86.indexOf("/OB/");
            if (startIndexField86BO1 != -1) {
                String str = strField86.substring(startIndexField86BO1 + 4);
                endIndex = str.indexOf("/");
                String bankName = endIndex == -1 ? str : str.substring(0, endIndex);
                oDeatil.setBenefitBankName(bankName);
            }

        } else if (startIndexField86OB1 != -1) {
            String strTmp = strField86.substring(startIndexField86OB1 + 5);
            int endIndex = strTmp.indexOf("/");
            String bankName = endIndex == -1 ? strTmp : strTmp.substring(0, endIndex);
            oDeatil.setBenefitBankName(bankName);

            startIndexField86OB1 = strField86.indexOf("/OB/");
            if (startIndexField86OB1 != -1) {
                String str = strField86.substring(strField86.indexOf("/OB/") + 4);
                endIndex = str.indexOf("/");
                String accNo = endIndex == -1 ? str : str.substring(0, endIndex);

                //去除非数字的值
                String regEx = "[^(0-9)]"; //只获取账号的值
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(accNo);
                accNo = m.replaceAll("").trim();
                oDeatil.setBenefitAccNo(accNo);
            }

            startIndexField86OB1 = strField86.indexOf("/BO/");
            if (startIndexField86OB1 != -1) {
                String str = strField86.substring(strField86.indexOf("/BO/") + 4);
                endIndex = str.indexOf("/");
                String accName = endIndex == -1 ? str : str.substring(0, endIndex);
                oDeatil.setBenefitAccName(accName);
            }
        } else {
            // Neither marker present: nothing is filled in, and only a log line is written.
            logger.info(ResManager.loadKDString("既没/BO1/，也没/OB1/", "CITI_DC_MT942_Handler_5", "ebg-aqap-banks-citi-dc", new Object[0]));
        }
    }


    /**
     * 根据期初余额，以及交易明细（借记、贷记，金额）信息计算每笔明细的余额
     * @param listDetails
     * @param lastBalance
     * @param accNo
     */
    private void calcBalance(List<OverseaDetail> listDetails, BigDecimal lastBalance,String accNo) {
        // Collects the distinct transaction dates; a HashSet gives no date order, but in this
        // handler all details of one block share the 62F date, so there is one pass.
        Set<LocalDate> listDate = new HashSet<LocalDate>(16);
        for (OverseaDetail d : listDetails) {
            listDate.add(d.getTxDate());
        }
        for (LocalDate date : listDate) {
            // The balance carries over from entry to entry in list order and each entry stores the
            // value after it; an opening balance of -1500 followed by a credit of 2000 and a debit
            // of 300 stores 500, then 200.
            for (OverseaDetail d : listDetails) {
                // Entries for another account number are skipped and get no balance.
                if (d.getTxDate().equals(date) && d.getNumber().equals(accNo)) {
                    BigDecimal txAmt = d.getTxAmt();
                    if ("CREDIT".equals(d.getCordFlag())) {
                        lastBalance = lastBalance.add(txAmt);
                    } else if ("DEBIT".equals(d.getCordFlag()))
                        lastBalance = lastBalance.subtract(txAmt);
                    d.setBalance(lastBalance);
                }
            }
        }
    }

}
