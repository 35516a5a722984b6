/*
 * Queries account transactions for a date range using business code 200110 and turns the bank's
 * pipe-separated record text into DetailInfo objects. pack sends the account, currency and
 * yyyyMMdd start and end dates. parse checks the head and the record count, then takes the records
 * either inline from the body (file_flag "0") or from a file fetched through ProxyDownload
 * (file_flag "1"). The bank version id picks one of two row parsers; the two differ only in the
 * order of their first six columns. Each parser also gives every row a receipt number and numbers
 * repeats within one response.
 */
package kd.ebg.aqap.banks.bod.cmp.service.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.service.ProxyDownload;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    /**
     * Shared by both row parsers to log an empty transaction date.
     */
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);
    /**
     * Separator between fields in the record text; both parsers split the whole text on it at
     * once.
     */
    private static final String CIRCLE_STR = "|";

    /**
     * Same head and body layout as the balance query, with start_date and end_date added in
     * yyyyMMdd format.
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest)  {
        Element root = Packer.createHead("200110", bankDetailRequest.getHeader().getRequestSeqID());
        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "acno", bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", bankDetailRequest.getBankCurrency());
        JDomUtils.addChild(body, "start_date", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlMessage);
    }

    /**
     * totalList starts empty and is returned unchanged on every no-data path: an empty body, a
     * record_num of 0, or a file_flag that is neither "0" nor "1".
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String bankResponse) {
        List<DetailInfo> totalList = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(bankResponse, RequestContextUtils.getCharset());
        BankResponse response = Parser.parserHead(root);
        // Only response code "0" passes. Any other code throws with the bank's code and message.
        if (!"0".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败，响应码：%1$s,响应信息：%2$s", "DetailImpl_4", "ebg-aqap-banks-bod-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        Element head = root.getChild("head");
        Element body = root.getChild("body");
        // A missing or childless body means there are no transactions, not an error, so an empty
        // response is returned.
        if (null == body || null == body.getChildren() || body.getChildren().size() == 0) {
            return new EBBankDetailResponse(totalList);
        }

        String file_flag = head.getChildTextTrim("file_flag"); //是否有批量文件 0：否 报文体中直接转账明细 1：是 表示有批量文件
        log.info("交易明细返回file_flag:"+"为" + file_flag);
        // record_num and field_num must be integers. A missing or non-numeric value throws
        // NumberFormatException here, before any row is read.
        int record_num = Integer.parseInt(body.getChildTextTrim("record_num")); //交易笔数
        int field_num = Integer.parseInt(body.getChildTextTrim("field_num")); // 字段数

        // A zero record count returns early, so neither the file download nor the row parsing
        // runs.
        if (0 == record_num) {
            return new EBBankDetailResponse(totalList);
        }

        //是否有批量文件 0：否 报文体中直接转账明细 1：是 表示有批量文件
        if ("0".equalsIgnoreCase(file_flag)) {
            // Inline mode: every row sits in the single serial_record text.
            String data = body.getChildTextTrim("serial_record");
            // The "BOD_CMP" version reads rows with serial_no in the first column. Every other
            // version uses the layout with host_serial_no first.
            if ("BOD_CMP".equalsIgnoreCase(bankDetailRequest.getHeader().getBankVersionID())){
                totalList = parserDetailData2(data, record_num, field_num);
            } else {
                totalList = parserDetailData(data, record_num, field_num);
            }
        } else if ("1".equalsIgnoreCase(file_flag)) {
            // File mode: the body carries only a file name. The text that ProxyDownload.doBiz
            // returns for that name is parsed exactly like inline data.
            String fileName = body.getChildTextTrim("file_name");
            ProxyDownload proxyDownload = new ProxyDownload();
            String data = proxyDownload.doBiz(fileName);
            if ("BOD_CMP".equalsIgnoreCase(bankDetailRequest.getHeader().getBankVersionID())){
                totalList = parserDetailData2(data, record_num, field_num);
            } else {
                totalList = parserDetailData(data, record_num, field_num);
            }
        }
        // Any file_flag other than "0" or "1" leaves totalList empty.
        return new EBBankDetailResponse(totalList);
    }

    @Override
    public String getDeveloper() {
        return "ebgdev";
    }

    @Override
    public String getBizCode() {
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细查询", "DetailImpl_2", "ebg-aqap-banks-bod-cmp", new Object[0]);
    }

    /**
     * 解析响应报文明细
     */
    private List<DetailInfo> parserDetailData(String data, int record_num, int field_num) {

        // Layout where host_serial_no is column 0 and serial_no is column 1. countMap lives only
        // for this call, so receipt numbers are de-duplicated within one response only.
        List<DetailInfo> totalList = new ArrayList<>(1);
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        // All rows are split in one pass into a flat array, and each row is then addressed by
        // offset from i*field_num.
        String[] fields = StringUtils.split(data, CIRCLE_STR);
        // The loop starts at 1, so the first field_num entries are never read. For example, with
        // field_num 45, row 1 reads fields[45] onward with its acno at fields[47], and row 2
        // starts at fields[90].
        for(int i = 1; i <= record_num; i++) {
            String host_serial_no = fields[i*field_num]; //银行核心流水号
            String serial_no = fields[i*field_num+1]; //行内业务编号 从该编号可查询单笔交易信息
            String acno = fields[i*field_num+2]; //账号
            String cur_code = fields[i*field_num+3]; //币种 CNY：人民币
            String tr_acdt = fields[i*field_num+4]; //交易日期
            String tr_time = fields[i*field_num+5]; //交易时间
            String tr_bankno = fields[i*field_num+6]; //交易机构网点号 交易发生机构
            String acname = fields[i*field_num+7]; //账户名称
            String opp_acno = fields[i*field_num+8]; //对方账号
            String opp_cur_code = fields[i*field_num+9]; //对方账户币种
            String opp_acname = fields[i*field_num+10]; //对方账户名称
            String opp_bankname = fields[i*field_num+11]; //对方开户行
            String opp_bankno = fields[i*field_num+12]; //对方开户行人行行号 10位银行人行行号
            String tr_type = fields[i*field_num+13]; //交易种类
            String csh_dra_flag = fields[i*field_num+14]; //借贷标志
            String bank_flag = fields[i*field_num+15]; //是否同行业务
            String area_flag = fields[i*field_num+16]; //是否同城业务
            String fee_amt = fields[i*field_num+17]; //服务费
            String tr_from = fields[i*field_num+18]; //交易来源
            String trans_flag = fields[i*field_num+19]; //交易所属现转标志
            String old_serial_no = fields[i*field_num+20]; //原交易日志核心流水号
            String old_acdt = fields[i*field_num+21]; //原交易日期
            String cash_flag = fields[i*field_num+22]; //交易所属借贷标志
            String crdr_flag = fields[i*field_num+23]; //交易所属借贷标志
            String amt = fields[i*field_num+24]; //交易金额
            String balance = fields[i*field_num+25]; //交易后账户余额
            String last_bal = fields[i*field_num+26]; //交易前账户余额
            String freeze_amt = fields[i*field_num+27]; //活期账户可用余额
            String cert_type = fields[i*field_num+28]; //票据种类
            String cert_batchno = fields[i*field_num+29]; //票据批次号
            String cert_no = fields[i*field_num+30]; //票据号
            String tr_code = fields[i*field_num+31]; //交易代码
            String user_no = fields[i*field_num+32]; //操作员号
            String sub_no = fields[i*field_num+33]; //次主管号
            String purpose = fields[i*field_num+34]; //交易摘要
            String postscript = fields[i*field_num+35]; //交易附言
            String tr_timestamp = fields[i*field_num+36]; //交易时间戳
            String reserved1 = fields[i*field_num+37]; //交易保留期限
            String reserved2 = fields[i*field_num+38]; //交易描述
            String tr_bankname = fields[i*field_num+39]; //本方开户行 交易发生开户行
            String bank_no = fields[i+field_num+40]; //本方开户行代码
            String bankname = fields[i+field_num+41]; //银行名称
            String printcount = fields[i+field_num+42]; // 打印次数
            String payamt = fields[i*field_num+43]; //支出金额
            String rcvamt = fields[i*field_num+44]; //存入金额

            // Of the columns read, only the ones mapped below reach the result.
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acno);
            detail.setAccName(acname);
            detail.setTransType(tr_type);
            detail.setOppAccNo(opp_acno);
            detail.setOppAccName(opp_acname);
            detail.setOppBankName(opp_bankname);
            detail.setCurrency(cur_code);
            // balance, payamt and rcvamt are outside the try block. An empty or non-numeric value
            // throws NumberFormatException straight out of the method and ends the whole parse.
            detail.setBalance(new BigDecimal(balance));
            // A summary containing "_KD_" is split by BizNoUtil: its id part becomes the pay-side
            // sequence id and its message part becomes the explanation. Any other summary is used
            // whole as the explanation.
            if (StringUtils.isNotEmpty(purpose) && purpose.contains("_KD_")) {//日志号
                String bankDetailSeqId = BizNoUtil.getId(purpose);
                String explanation = BizNoUtil.getMsg(purpose);
                detail.setPayBankDetailSeqID(bankDetailSeqId);
                detail.setExplanation(explanation);
            } else {
                detail.setExplanation(purpose);
            }
            detail.setDebitAmount(new BigDecimal(payamt));
            detail.setCreditAmount(new BigDecimal(rcvamt));

            // bizRefNo is set only when the core serial number is non-empty.
            if (!StringUtils.isEmpty(host_serial_no)) {
                DetailSysFiled.set(detail, "bizRefNo", host_serial_no);
            }
            // The catch wraps every failure here in a service exception, including the empty-date
            // exception thrown just above.
            try {
                if (StringUtils.isEmpty(tr_acdt)) {
                    log.error("银行返回的交易日期为空");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的交易日期为空", "DetailImpl_3", "ebg-aqap-banks-bod-cmp", new Object[0]));
                }
                // The time is the date and time texts joined together. tr_time must be exactly six
                // digits in HHmmss form, or parsing fails.
                detail.setTransTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                detail.setTransDate(LocalDate.parse(tr_acdt, DateTimeFormatter.ofPattern("yyyyMMdd")));
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }

            // The JSON map keeps the fields needed to look the transaction up again. The same JSON
            // text is also passed to MatchRule to derive the receipt number.
            detail.setBankDetailNo(serial_no);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accNo", acno);
            jsonObject.put("tr_acdt", tr_acdt);
            jsonObject.put("serial_no", serial_no);  //行内业务编号 用于指令查询
            jsonObject.put("summary", purpose);//交易摘要
            jsonObject.put("postscript", postscript);
            detail.setJsonMap(jsonObject.toJSONString());
            String receiptNo = MatchRule.getInstance().getReceiptNo(acno,tr_acdt,jsonObject.toJSONString());

            // The first occurrence of a receipt number keeps it as is and stores 0. Later repeats
            // count up from there, so the second becomes "<no>-0001" and the third "<no>-0002".
            if(countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            totalList.add(detail);

        }
        return totalList;
    }

    /**
     * 解析响应报文明细
     */
    private List<DetailInfo> parserDetailData2(String data, int record_num, int field_num) {

        // Same mapping and receipt numbering as parserDetailData. Only the first six columns
        // differ: serial_no is column 0 and host_serial_no is column 5.
        List<DetailInfo> totalList = new ArrayList<>(1);
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        String[] fields = StringUtils.split(data, CIRCLE_STR);
        for(int i = 1; i <= record_num; i++) {
            // Columns 6 onward use the same offsets as in parserDetailData.
            String serial_no = fields[i*field_num]; //行内业务编号 从该编号可查询单笔交易信息
            String acno = fields[i*field_num+1]; //账号
            String cur_code = fields[i*field_num+2]; //币种 CNY：人民币
            String tr_acdt = fields[i*field_num+3]; //交易日期
            String tr_time = fields[i*field_num+4]; //交易时间
            String host_serial_no = fields[i*field_num+5]; //银行核心流水号
            String tr_bankno = fields[i*field_num+6]; //交易机构网点号 交易发生机构
            String acname = fields[i*field_num+7]; //账户名称
            String opp_acno = fields[i*field_num+8]; //对方账号
            String opp_cur_code = fields[i*field_num+9]; //对方账户币种
            String opp_acname = fields[i*field_num+10]; //对方账户名称
            String opp_bankname = fields[i*field_num+11]; //对方开户行
            String opp_bankno = fields[i*field_num+12]; //对方开户行人行行号 10位银行人行行号
            String tr_type = fields[i*field_num+13]; //交易种类
            String csh_dra_flag = fields[i*field_num+14]; //借贷标志
            String bank_flag = fields[i*field_num+15]; //是否同行业务
            String area_flag = fields[i*field_num+16]; //是否同城业务
            String fee_amt = fields[i*field_num+17]; //服务费
            String tr_from = fields[i*field_num+18]; //交易来源
            String trans_flag = fields[i*field_num+19]; //交易所属现转标志
            String old_serial_no = fields[i*field_num+20]; //原交易日志核心流水号
            String old_acdt = fields[i*field_num+21]; //原交易日期
            String cash_flag = fields[i*field_num+22]; //交易所属借贷标志
            String crdr_flag = fields[i*field_num+23]; //交易所属借贷标志
            String amt = fields[i*field_num+24]; //交易金额
            String balance = fields[i*field_num+25]; //交易后账户余额
            String last_bal = fields[i*field_num+26]; //交易前账户余额
            String freeze_amt = fields[i*field_num+27]; //活期账户可用余额
            String cert_type = fields[i*field_num+28]; //票据种类
            String cert_batchno = fields[i*field_num+29]; //票据批次号
            String cert_no = fields[i*field_num+30]; //票据号
            String tr_code = fields[i*field_num+31]; //交易代码
            String user_no = fields[i*field_num+32]; //操作员号
            String sub_no = fields[i*field_num+33]; //次主管号
            String purpose = fields[i*field_num+34]; //交易摘要
            String postscript = fields[i*field_num+35]; //交易附言
            String tr_timestamp = fields[i*field_num+36]; //交易时间戳
            String reserved1 = fields[i*field_num+37]; //交易保留期限
            String reserved2 = fields[i*field_num+38]; //交易描述
            String tr_bankname = fields[i*field_num+39]; //本方开户行 交易发生开户行
            String bank_no = fields[i+field_num+40]; //本方开户行代码
            String bankname = fields[i+field_num+41]; //银行名称
            String printcount = fields[i+field_num+42]; // 打印次数
            String payamt = fields[i*field_num+43]; //支出金额
            String rcvamt = fields[i*field_num+44]; //存入金额

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acno);
            detail.setAccName(acname);
            detail.setTransType(tr_type);
            detail.setOppAccNo(opp_acno);
            detail.setOppAccName(opp_acname);
            detail.setOppBankName(opp_bankname);
            detail.setCurrency(cur_code);
            // As in parserDetailData, these three amounts are parsed outside the try block, so a
            // bad value throws NumberFormatException and ends the whole parse.
            detail.setBalance(new BigDecimal(balance));
            detail.setDebitAmount(new BigDecimal(payamt));
            detail.setCreditAmount(new BigDecimal(rcvamt));
            if (StringUtils.isNotEmpty(purpose) && purpose.contains("_KD_")) {//日志号
                String bankDetailSeqId = BizNoUtil.getId(purpose);
                String explanation = BizNoUtil.getMsg(purpose);
                detail.setPayBankDetailSeqID(bankDetailSeqId);
                detail.setExplanation(explanation);
            } else {
                detail.setExplanation(purpose);
            }

            if (!StringUtils.isEmpty(host_serial_no)) {
                DetailSysFiled.set(detail, "bizRefNo", host_serial_no);
            }
            // Date handling is the same as in parserDetailData: an empty date or a time that is
            // not six digits fails the whole parse.
            try {
                if (StringUtils.isEmpty(tr_acdt)) {
                    log.error("银行返回的交易日期为空");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的交易日期为空", "DetailImpl_3", "ebg-aqap-banks-bod-cmp", new Object[0]));
                }
                detail.setTransTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                detail.setTransDate(LocalDate.parse(tr_acdt, DateTimeFormatter.ofPattern("yyyyMMdd")));
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }

            detail.setBankDetailNo(serial_no);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accNo", acno);
            jsonObject.put("tr_acdt", tr_acdt);
            jsonObject.put("serial_no", serial_no);  //行内业务编号 用于指令查询
            jsonObject.put("summary", purpose);//交易摘要
            jsonObject.put("postscript", postscript);
            detail.setJsonMap(jsonObject.toJSONString());
            // The receipt number comes from the account, the date and the JSON text, and repeats
            // get the same four-digit counter suffix.
            String receiptNo = MatchRule.getInstance().getReceiptNo(acno,tr_acdt,jsonObject.toJSONString());

            if(countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            totalList.add(detail);

        }
        return totalList;
    }

    /**
     * The parent reads the stream first, and BOD_CMPUtils.parseRecvMsg produces the text that
     * parse expects.
     */
    @Override
    public String recv(InputStream in) {
        return BOD_CMPUtils.parseRecvMsg(super.recv(in));
    }

    /**
     * Every request of this service is sent with a form-urlencoded Content-Type header, the same
     * as the balance query.
     */
    public void configFactory(ConnectionFactory connectionFactory) {
        connectionFactory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
