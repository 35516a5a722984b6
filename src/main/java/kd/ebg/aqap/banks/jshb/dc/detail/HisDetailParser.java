/*
 * Turns the bank's detail reply into DetailInfo records. The raw reply is unwrapped by TCommon and
 * parsed as XML, and it is rejected unless the response code is 0_0000. The head's file_flag then
 * decides where the pipe-delimited records come from: a file named in the body (1) or the body's
 * serial_record (0). The flat token array is sliced using record_num and field_num, and records
 * for other accounts are dropped. Each kept record gets its time, debit or credit amount, summary
 * and a small JSON map of key fields.
 */
package kd.ebg.aqap.banks.jshb.dc.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.utils.ParserUtil;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisDetailParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailParser.class);

    /**
     * 解析银行返回的明细报文，记录以"|"分隔，每条记录field_num个字段
     */
    public  List<DetailInfo> detailParser(BankDetailRequest rqst, String rspStr) {
        List<DetailInfo> detailList = new ArrayList<>();
        rspStr = TCommon.parseRecvMsg(rspStr);
        Element root = JDomUtils.string2Root(rspStr,RequestContextUtils.getCharset());
        BankResponse rsp = ParserUtil.parseResponeCode(root);
        if (!"0_0000".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细失败，原因:%1$s,%2$s", "HisDetailParser_6", "ebg-aqap-banks-jshb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element head = root.getChild("head");
        String file_flag = head.getChildTextTrim("file_flag");
        logger.info("交易明细返回file_flag:为"+file_flag);
        Element body = root.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");

        // A zero record count returns the empty list before file_flag is checked, so an unexpected
        // file_flag is tolerated only in that case.
        if("0".equals(record_num)){
            return detailList;
        }


        String detailContent ;
        String [] splits = new String[0];
        if ("1".equals(file_flag)){
            //明细记录通过文件返回
            String file_name = body.getChildTextTrim("file_name");
            detailContent = ParserUtil. getDetailRspRecords(file_name);
            splits = StringUtils.split(detailContent, "|");
        }else if ("0".equals(file_flag)){
            //明细记录在报文中返回
            String serial_record = body.getChildTextTrim("serial_record");
            splits = StringUtils.split(serial_record, "|");
        }else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询失败,原因：银行返回的file_flag字段不正确,银企平台无法获取明细记录.", "HisDetailParser_1", "ebg-aqap-banks-jshb-dc", new Object[0]));
        }

        // A missing or non-numeric record_num or field_num makes parseInt throw here.
        int recordNum  = Integer.parseInt(record_num);
        int fieldNum  = Integer.parseInt(field_num);

        // One JSONObject is reused for all records; the four puts overwrite the same keys before
        // toString, so each detail's jsonMap holds only its own values.
        JSONObject jsonObject = new JSONObject();
        // Records are numbered from 1, and record i is read at offsets from fieldNum * i, so the
        // first fieldNum tokens and index fieldNum * i itself are never read. With fieldNum 40 and
        // i 1, acno is splits[41] and tr_timestamp is splits[76]. splits must hold at least
        // fieldNum * recordNum + 37 tokens, or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 1; i <= recordNum; i++) {

            String acno = splits[fieldNum * i + 1];
            String cur_code = splits[fieldNum * i + 2];
            String tr_acdt = splits[fieldNum * i + 3];
            String tr_time = splits[fieldNum * i + 4];
            String host_serial_no = splits[fieldNum * i + 5];
            String acname = splits[fieldNum * i + 7];
            String oppAcntNumber = splits[fieldNum * i + 8];
            String oppName = splits[fieldNum * i + 10];
            String oppBank = splits[fieldNum * i + 11];

            String crdr_flag = splits[fieldNum * i + 23];
            String amt = splits[fieldNum * i + 24];
            String balance = splits[fieldNum * i + 25];
            String summary = splits[fieldNum * i + 34];
            String tr_timestamp = splits[fieldNum * i + 36];

            // Records for another account are only logged and skipped, so the returned list can be
            // shorter than record_num.
            if(!rqst.getAcnt().getAccNo().equals(acno)){
                logger.info("===请求账号["+rqst.getAcnt().getAccNo()+"]和银行返回账号["+acno+"]不一致，被过滤的明细===");
                continue;
            }


            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acno);
            detail.setAccName(acname);
            detail.setOppAccNo(oppAcntNumber);
            detail.setOppAccName(oppName);
            detail.setBankName(oppBank);
            detail.setCurrency(cur_code);

            // If the accounting date tr_acdt is empty, the time comes from tr_timestamp and
            // transDate stays unset. Otherwise the 8-digit tr_acdt and 6-digit tr_time are joined
            // into 14 digits for yyyyMMddHHmmss, and transDate is parsed from tr_acdt alone.
            try {
                if (StringUtils.isEmpty(tr_acdt)){
                    if (StringUtils.isEmpty(tr_timestamp)){
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询失败,原因：银行返回的交易时间为空.", "HisDetailParser_2", "ebg-aqap-banks-jshb-dc", new Object[0]));
                    }
                    LocalDateTime localDateTime = LocalDateTime.parse(tr_timestamp, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    detail.setTransTime(localDateTime);
                }else{
                    LocalDateTime localDateTime = LocalDateTime.parse(tr_acdt+tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    detail.setTransTime(localDateTime);
                    detail.setTransDate(LocalDateUtil.parserDate(tr_acdt));
                }
            }catch (Exception e){
                // This catch also takes the empty-timestamp exception thrown above, so that
                // message arrives nested inside the formatting-failure message.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败,原因：交易时间格式化异常.%1$s", "HisDetailParser_7", "ebg-aqap-banks-jshb-dc", new Object[0]), e.getMessage()),e);
            }
            // Balance is optional, but amt below is always turned into a BigDecimal, so an empty
            // or non-numeric amount throws.
            if (!StringUtils.isEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }

            // The flag is trimmed first; D fills the debit side and C the credit side, with the
            // other side set to zero. Any other value, including one that is blank, aborts the
            // whole parse and discards the records already built.
            if ("D".equals(crdr_flag.trim())) {
                detail.setDebitAmount(new BigDecimal(amt));
                detail.setCreditAmount(new BigDecimal("0"));
            } else if ("C".equals(crdr_flag.trim())) {
                detail.setDebitAmount(new BigDecimal("0"));
                detail.setCreditAmount(new BigDecimal(amt));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的借贷标志crdr_flag为%1$s,期待返回C或者D", "HisDetailParser_8", "ebg-aqap-banks-jshb-dc", new Object[0]),crdr_flag));
            }
            detail.setExplanation(summary);

            jsonObject.put("tr_acdt", tr_acdt);
            jsonObject.put("crdr_flag", crdr_flag);
            jsonObject.put("amt", amt);
            jsonObject.put("host_serial_no",host_serial_no);
            detail.setJsonMap(jsonObject.toString());

            // The host serial number also serves as the bank-side detail number.
            detail.setBankDetailNo(host_serial_no);
            detailList.add(detail);
        }
        return detailList;
    }

}
