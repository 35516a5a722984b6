/*
 * Converts between external and internal detail forms. The first convert turns an incoming
 * DetailRequest into a BankDetailRequest for one account, and the second turns a stored DetailInfo
 * row into a Detail for the caller. The first reads the custom ID from the thread's EBContext, so
 * a context must be set before calling it. The second copies matching fields, then adds the mapped
 * external account number, formatted timestamps and an extData JSON built from several reserved
 * fields.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequestBody;
import kd.ebg.aqap.common.framework.services.MappingAcctService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailConvert {
    public static BankDetailRequest convert(DetailRequest detailRequest) {
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        request.setHeader(header);


        DetailRequestBody body = detailRequest.getBody();
        String startDateStr = body.getStartDate();
        String endDateStr = body.getEndDate();
        int pageNum = body.getPageNum();
        String extData = body.getExtData();

        EBHeader ebHeader = detailRequest.getHeader();
        String accNo = ebHeader.getAccNo();
        // Both dates must be in basic ISO form, eight digits with no separators; a hyphenated date
        // makes parse throw DateTimeParseException.
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);

        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setPageNum(pageNum);
        // The account is looked up by account number and the current context's custom ID, and its
        // bank version and login then route the request.
        BankAcnt bankAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());

        // 固定字段
        header.setBizType(ebHeader.getBizType());
        header.setSubBizType(ebHeader.getSubBizType());

        header.setBankVersionID(bankAcnt.getBankVersionId());
        header.setBankLoginID(bankAcnt.getBankLoginId());

        header.setAcnt(bankAcnt);

        // This uses the one-argument currency conversion, without the bank version and custom ID
        // that SecondDetailTask passes.
        String bankCurrency = CurrencyUtils.convert2Bank(bankAcnt.getCurrency());
        header.setBankCurrency(bankCurrency);
        // 可选字段
        header.setExtData(ebHeader.getExtData());

        request.setBankCurrency(bankCurrency);
        request.setExtData(extData);
        return request;
    }

    /**
     * DateTimeFormatter is immutable, so these shared static instances serve concurrent calls. The
     * first renders 14:30:05 as 143005 with no separators, and the second uses dashes, a space and
     * colons.
     */
    private static DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static DateTimeFormatter dateTimeFormatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static Detail convert(DetailInfo info) {
        Detail detail = new Detail();
        FieldUtils.fieldsCopy(info, detail);
        MappingAcctService service = MappingAcctService.getInstance();
        // 转换为ISO币种后映射外部账号，转换失败时使用原币种
        String isoCurrency = CurrencyUtils.convert2Iso(info.getCurrency(), info.getBankVersionID(), info.getCustomID());
        if (StringUtils.isEmpty(isoCurrency)) {
            isoCurrency = info.getCurrency();
        }

        // The mapping is keyed on account number plus the ISO currency, or the raw currency when
        // ISO conversion came back empty.
        String extraAcc = service.mapping(detail.getAccNo(), isoCurrency);
        detail.setExtraAccNo(extraAcc);

        if (Objects.nonNull(info.getTransTime())) {
            detail.setDetailDateTime(info.getTransTime().format(dateTimeFormatter));
        }
        if (Objects.nonNull(info.getInsertTime())) {
            detail.setInsertTime(info.getInsertTime().format(dateTimeFormatter2));
        }
        if (Objects.nonNull(info.getUpdateTime())) {
            detail.setUpdateTime(info.getUpdateTime().format(dateTimeFormatter2));
        }
        // 关联账号
        if (!StringUtils.isEmpty(info.getReversed1())) {
            Map<String, String> map = new HashMap<String, String>(16);
            map.put("associatedAccount", info.getReversed1());
            detail.setExtData(JsonUtil.toJsonLine(map));
        }

        // 合并业务扩展字段到扩展数据
        if (!StringUtils.isEmpty(info.getReversedBizField())) {
            // putAll lets incoming keys overwrite existing ones, so with extData
            // {"associatedAccount":"A"} and reversedBizField {"associatedAccount":"B"} the result
            // holds B; Reversed4, merged next, overrides both. With no existing extData, the raw
            // string is stored unparsed.
            String extData = detail.getExtData();
            if (StringUtils.isNotEmpty(extData)) {
                Map<String, Object> detailExtMap = JsonUtil.fromJson(info.getReversedBizField(),
                        Map.class);
                Map<String, Object> extDataMap = JsonUtil.fromJson(extData, Map.class);

                extDataMap.putAll(detailExtMap);
                extData = JsonUtil.toJson(extDataMap);
                detail.setExtData(extData);
            } else {
                detail.setExtData(info.getReversedBizField());
            }
        }
        // 合并扩展字段4到扩展数据
        if (!StringUtils.isEmpty(info.getReversed4())) {
            String extData = detail.getExtData();
            if (StringUtils.isNotEmpty(extData)) {
                Map<String, Object> detailExtMap = JsonUtil.fromJson(info.getReversed4(),
                        Map.class);
                Map<String, Object> extDataMap = JsonUtil.fromJson(extData, Map.class);
                extDataMap.putAll(detailExtMap);
                extData = JsonUtil.toJson(extDataMap);
                detail.setExtData(extData);
            } else {
                detail.setExtData(info.getReversed4());
            }
        }
        detail.setKDRetFlag(info.getPayBankDetailSeqID());

        //手续费为空时默认为0
        if(StringUtils.isEmpty(detail.getTransferCharge())){
            detail.setTransferCharge("0");
        }
        //交易参考号、摘要去掉前后空格
        detail.setBizRefNo(StringUtils.trim(detail.getBizRefNo()));
        detail.setExplanation(StringUtils.trim(detail.getExplanation()));

        return detail;
    }
}
