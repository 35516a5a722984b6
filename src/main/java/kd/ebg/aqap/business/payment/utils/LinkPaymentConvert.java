/*
 * Turns stored linked-payment records back into a LinkPayResponse for a request. The request's
 * header is reused as the response header. Each LinkPaymentInfo becomes one LinkPayDetail, in list
 * order, carrying its status, identifiers, payee data, booking date, amount and contact fields.
 */
package kd.ebg.aqap.business.payment.utils;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponse;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponseBody;
import kd.ebg.aqap.common.model.LinkPaymentInfo;

public class LinkPaymentConvert {
    public static LinkPayResponse linkPayConvertToResponse(List<LinkPaymentInfo> linkPaymentInfos,
                                                           LinkPayRequest linkPayRequest) {
        LinkPayResponse linkPayResponse = new LinkPayResponse();
        // The header object is taken from the request rather than built anew, so the response
        // echoes the request header.
        linkPayResponse.setHeader(linkPayRequest.getHeader());

        LinkPayResponseBody linkPayResponseBody = new LinkPayResponseBody();
        // The initial capacity of 1 is only a starting size; the list grows for larger inputs. An
        // empty input list gives a body with an empty detail list.
        List<LinkPayDetail> linkPayDetails = new ArrayList<>(1);
        for (LinkPaymentInfo paymentInfo : linkPaymentInfos) {
            LinkPayDetail detail = new LinkPayDetail();
            detail.setEbStatus(paymentInfo.getEbStatus());
            detail.setEbStatusMsg(paymentInfo.getEbStatusMsg());

            detail.setDetailSeqID(paymentInfo.getDetailSeqId());
            detail.setBatchSeqID(paymentInfo.getBatchSeqId());
            detail.setDetailBizNo(paymentInfo.getDetailBizNo());
            detail.setEbSeqId(paymentInfo.getEbSeqId());
            detail.setBankBatchSeqId(paymentInfo.getBankBatchSeqId());
            //摘要
            detail.setExplanation(paymentInfo.getDescMsg());

            detail.setIncomeAccName(paymentInfo.getPayeeAccName());
            detail.setIncomeAccNo(paymentInfo.getPayeeAccNo());
            detail.setIncomeAreaCode(paymentInfo.getPayeeAreaCode());
            detail.setIncomeBankAddress(paymentInfo.getPayeeBankAddr());
            detail.setIncomeBankName(paymentInfo.getPayeeBankName());
            detail.setIncomeCity(paymentInfo.getPayeeCity());
            detail.setIncomeCountry(paymentInfo.getPayeeCountry());
            detail.setIncomeProvince(paymentInfo.getPayeeProvince());
            detail.setIncomeCnapsCode(paymentInfo.getPayeeCnapsCode());
            detail.setIncomeSwiftCode(paymentInfo.getPayeeSwiftCode());

            // The booking date is written in BASIC_ISO_DATE form, yyyyMMdd with no separators. A
            // null booking date or a null amount throws NullPointerException here and stops the
            // whole conversion.
            detail.setBookingTime(paymentInfo.getBookingDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            detail.setAmount(paymentInfo.getAmount().toString());
            detail.setUrgent(paymentInfo.getUrgent());
            // Some record fields map under different names: forceManual becomes force, descMsg
            // becomes explanation and useMsg becomes useCN.
            detail.setForce(paymentInfo.getForceManual());
            detail.setUseCode(paymentInfo.getUseCode());
            detail.setUseCN(paymentInfo.getUseMsg());
            detail.setMobile(paymentInfo.getMobile());
            detail.setEmail(paymentInfo.getEmail());

            linkPayDetails.add(detail);
        }
        linkPayResponseBody.setDetails(linkPayDetails);
        linkPayResponse.setBody(linkPayResponseBody);
        return linkPayResponse;
    }
}
