/*
 * Fetches account transactions for a date range with transaction 416B200110. The one class serves
 * both the current-day and the history interfaces. pack sends the account, the currency and both
 * dates. parse drops the 12-character reply prefix, checks the head status, then reads record_num
 * and field_num. The rows arrive as one '|'-separated list, either inline in serial_record or in a
 * bank file fetched through ProxyDownload when file_flag is 1. Each row becomes a DetailInfo. The
 * summary is split on KD_SPLIT to recover the detail sequence id that CompanyPayImpl writes into a
 * payment's purpose.
 */
package kd.ebg.aqap.banks.dlb.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.dlb.dc.service.proxy.ProxyDownload;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细查询（当日、历史）：明细在 serial_record 中返回，或由银行生成文件后经金蝶代理服务下载
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        Element ap = DLB_DC_Packer.builedHead("416B200110", bankDetailRequest.getHeader().getRequestSeqID());
        Element body = JDomUtils.addChild(ap, "body");
        JDomUtils.addChild(body, "acno", bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", bankDetailRequest.getBankCurrency());
        // BASIC_ISO_DATE writes eight digits, year, month and day, with no separators. parse reads
        // the row dates back in the same form.
        JDomUtils.addChild(body, "start_date", bankDetailRequest.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "end_date", bankDetailRequest.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String response) {
        List<DetailInfo> details = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(response.substring(12), RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        String mergeCode = head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code");
        if (!"0_0000".equals(mergeCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败，响应码：%1$s,响应信息：%2$s",
                    "DetailImpl_0", "ebg-aqap-banks-dlb-dc"), mergeCode, head.getChildTextTrim("ret_info")));
        }
        Element body = root.getChild("body");
        // No body, or a record_num of 0, returns an empty list before field_num or the data are
        // read.
        int recordNum = body == null ? 0 : Integer.parseInt(body.getChildTextTrim("record_num"));
        if (recordNum == 0) {
            return new EBBankDetailResponse(details);
        }
        int fieldNum = Integer.parseInt(body.getChildTextTrim("field_num"));
        //是否有明细文件 0：否 明细在serial_record中 1：是 明细在文件中
        String fileFlag = head.getChildTextTrim("file_flag");
        logger.info("交易明细返回file_flag:为" + fileFlag);
        String data;
        if ("1".equals(fileFlag)) {
            data = new ProxyDownload().doBiz(body.getChildTextTrim("file_name"));
        } else {
            data = body.getChildTextTrim("serial_record");
        }
        // The fields form one flat array: row r starts at index r * fieldNum, and row 0 is the
        // title row that the loop skips.
        String[] fields = StringUtils.split(data, "|");
        // 第一行为标题
        for (int i = 1; i <= recordNum; i++) {
            // Worked example with fieldNum 35: row 1 covers indices 35 to 69, its amount is at 35
            // + 24 = 59 and its summary at 35 + 34 = 69. Each row therefore needs at least 35
            // fields, or the indexing runs past the array.
            String hostSerialNo = fields[i * fieldNum];          //银行核心流水号
            String serialNo = fields[i * fieldNum + 1];          //行内业务编号
            String acno = fields[i * fieldNum + 2];              //账号
            String curCode = fields[i * fieldNum + 3];           //币种
            String trAcdt = fields[i * fieldNum + 4];            //交易日期
            String trTime = fields[i * fieldNum + 5];            //交易时间
            String acname = fields[i * fieldNum + 7];            //账户名称
            String oppAcno = fields[i * fieldNum + 8];           //对方账号
            String oppAcname = fields[i * fieldNum + 10];        //对方账户名称
            String oppBankname = fields[i * fieldNum + 11];      //对方开户行
            String crdrFlag = fields[i * fieldNum + 23];         //借贷标志 D：借 C：贷
            String amt = fields[i * fieldNum + 24];              //交易金额
            String balance = fields[i * fieldNum + 25];          //交易后账户余额
            String purpose = fields[i * fieldNum + 34];          //交易摘要

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acno);
            detail.setAccName(acname);
            detail.setCurrency(curCode);
            detail.setOppAccNo(oppAcno);
            detail.setOppAccName(oppAcname);
            detail.setOppBankName(oppBankname);
            detail.setBalance(new BigDecimal(balance));
            // Any flag other than D, upper or lower case, counts as a credit. The amount goes to
            // one side and the other side is set to zero.
            if ("D".equalsIgnoreCase(crdrFlag)) {
                detail.setDebitAmount(new BigDecimal(amt));
                detail.setCreditAmount(BigDecimal.ZERO);
            } else {
                detail.setDebitAmount(BigDecimal.ZERO);
                detail.setCreditAmount(new BigDecimal(amt));
            }
            // Example: a summary of "X1" + KD_SPLIT + "rent" gives the sequence id "X1" and the
            // explanation "rent". A separator at position 0 does not split, so the whole summary
            // becomes the explanation.
            int kdIndex = purpose.indexOf(BankBusinessConfig.KD_SPLIT);
            if (kdIndex > 0) {
                detail.setPayBankDetailSeqID(purpose.substring(0, kdIndex));
                detail.setExplanation(purpose.substring(kdIndex + BankBusinessConfig.KD_SPLIT.length()));
            } else {
                detail.setExplanation(purpose);
            }
            detail.setTransDate(LocalDate.parse(trAcdt, DateTimeFormatter.BASIC_ISO_DATE));
            // The 8-digit date and the time are joined and parsed as yyyyMMddHHmmss, so tr_time
            // must be exactly six digits.
            detail.setTransTime(LocalDateTime.parse(trAcdt + trTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            detail.setBankDetailNo(serialNo);
            // The core host serial number is kept as the bizRefNo system field, and the bank's
            // business number becomes the detail number.
            DetailSysFiled.set(detail, "bizRefNo", hostSerialNo);

            // Keeps the raw strings of the fields that identify the row, with the amount left
            // unparsed, as the detail's JSON map.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accNo", acno);
            jsonObject.put("transDate", trAcdt);
            jsonObject.put("host_serial_no", hostSerialNo);
            jsonObject.put("amt", amt);
            jsonObject.put("crdr_flag", crdrFlag);
            jsonObject.put("summary", purpose);
            detail.setJsonMap(jsonObject.toJSONString());
            details.add(detail);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        return "416B200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细查询", "DetailImpl_1", "ebg-aqap-banks-dlb-dc");
    }
}
