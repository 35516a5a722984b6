/*
 * Handles a linked-payment batch request. It checks the request, turns each detail into one
 * first-step PaymentInfo, stores the steps, and submits them for asynchronous processing, then
 * builds a response from the converted details. A step is either the bank's native linked payment,
 * when the version is configured for it and its plugin class implements INativeLinkPayable, or a
 * transfer-down from the parent account to the first child account. In the second case the bank
 * plugin must also implement transfer-up and external payment. All checks finish before anything
 * is written. A "customId_batchSeqID" key in CachePayStorage stops repeated submission of the same
 * batch, and the key is released when the call ends.
 */
package kd.ebg.aqap.business.payment;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.InfoConvertUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayUtils;
import kd.ebg.aqap.business.payment.utils.LinkPaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.model.LinkPayStepInfo;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 联动支付入口方法
 */
public class LinkPayMethod implements EBServiceMethod<LinkPayRequest, LinkPayResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(LinkPayMethod.class);

    @Override
    public LinkPayResponse executeClientRequest(LinkPayRequest request, EBContext context) {
        // For custom ID "C1" and batch "B9" the key is "C1_B9". The same key is checked before
        // storing and released in the finally block.
        String key = request.getHeader().getCustomId() + "_" + request.getBody().getBatchSeqID();
        try {
            //链接最终保存对象
            List<LinkPayStepInfo> filteredLinkPayInfos = new LinkedList<>();
            // First holds any stored records with this batch ID, then the details converted from
            // the request. The response is built from the converted details.
            List<LinkPaymentInfo> linkPaymentInfos = null;
            Set<List<PaymentInfo>> set;
            try {
                AccessUtils.checkPaymentAllowed(context);
                //校验交易摘要中的特殊字符
                AccessUtils.checkExplanationSpecialCharPool(context.getBankVersionID(),
                        request.getBody().getDetails().stream().map(LinkPayDetail::getExplanation).collect(Collectors.toList()));

                LinkPayRequestBody body = request.getBody();
                //获取账号实体
                BankAcnt acnt = context.getAcnt();
                String bankName = acnt.getBankName();
                String bankVersionId = acnt.getBankVersionId();
                String batchSeqID = body.getBatchSeqID();

                // The request time is epoch milliseconds, read in the server's default zone, and
                // is later stamped on every first-step payment.
                final long requestTimeStamp = request.getHeader().getRequestTime();
                LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp),
                        ZoneId.systemDefault());
                LinkPaymentInfoService linkPaymentInfoService = LinkPaymentInfoService.getInstance();
                linkPaymentInfos = linkPaymentInfoService.selectByBatchSeqId(batchSeqID);
                // A batch ID that is already stored is rejected; the catch below turns this into a
                // pre-check failure.
                if (!CollectionUtil.isEmpty(linkPaymentInfos)) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("联动支付批量流水号[%s]重复", "LinkPayMethod_12", "ebg-aqap-business", new Object[0]), batchSeqID));
                }

                //前置，在此验证是否有重复业务号
                checkBizNO(request);

                BankBundleManager bankBundleManager = BankBundleManager.getInstance();
                // The bank version's IPretreat fills in the implementation class of each
                // PaymentInfo; without it no step can be resolved.
                IPretreat iPretreat = bankBundleManager.getImpl(bankVersionId, IPretreat.class, request);
                if (iPretreat == null) {
                    throw EBExceiptionUtil.serviceException(
                            String.format(ResManager.loadKDString("%1$s%2$s插件错误,请提供IPretreat的接口实现", "LinkPayMethod_13", "ebg-aqap-business", new Object[0]), bankName, bankVersionId));
                }

                //联动支付相关
                PaymentInfo stepOnePaymentInfo = null;

                linkPaymentInfos = InfoConvertUtils.convertLinkPayRequest(request);
                if (CollectionUtil.isEmpty(linkPaymentInfos)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("联动支付记录为空", "LinkPayMethod_3", "ebg-aqap-business", new Object[0]));
                }
                String linkPayConfig = InfoConvertUtils.getLinkPayConfig(bankVersionId);
                logger.info("联动支付配置linkPayConfig = " + linkPayConfig);
                //原生联动支付对象
                PaymentInfo nativeLinkPay = null;

                // Only the first detail is used to probe native support. appendData sets its
                // implementation class, which must load and implement INativeLinkPayable. If any
                // part of this fails, stepOnePaymentInfo stays null and the batch falls through to
                // the step-by-step path.
                if (linkPayConfig.equalsIgnoreCase(LinkPayConfig.NATIVE_LINK_PAY.getKey())) {
                    nativeLinkPay = InfoConvertUtils.convert4NativeLinkPay(linkPaymentInfos.get(0));
                    if (nativeLinkPay != null) {
                        //获取相应银行是否有原生联动支付接口
                        iPretreat.appendData(nativeLinkPay);
                        if (StringUtils.isNotBlank(nativeLinkPay.getImplClassName())) {
                            Class nativeLinkPayImpl = null;
                            try {
                                nativeLinkPayImpl = getClass().getClassLoader().loadClass(nativeLinkPay.getImplClassName());
                            } catch (ClassNotFoundException e) {
                                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%s类加载失败", "LinkPayMethod_14", "ebg-aqap-business", new Object[0]), nativeLinkPay.getImplClassName()), e);
                            }

                            if (INativeLinkPayable.class.isAssignableFrom(nativeLinkPayImpl)) {
                                stepOnePaymentInfo = nativeLinkPay;
                                logger.info("银行支持联动支付");
                            }
                        }
                    }

                }

                //原生联动支付不存在，开始分步骤的流程
                if (stepOnePaymentInfo == null) {
                    logger.info("银行不支持原生联动支付,开始分步骤实现联动支付业务");
                    PaymentInfo transDown;
                    PaymentInfo convert4Pay;
                    PaymentInfo transUp;
                    logger.info("检查银行插件支持下拨支付业务：");
                    transDown = InfoConvertUtils.convert4TransDown(linkPaymentInfos.get(0), body.getParentAcnt(), body.getChildAcnt1(), linkPayConfig);
                    checkImplement(iPretreat, bankVersionId, transDown, ResManager.loadKDString("下拨", "LinkPayMethod_5", "ebg-aqap-business", new Object[0]));
                    logger.info("检查银行插件支持上划支付业务：");
                    transUp = InfoConvertUtils.convert4TransUp(linkPaymentInfos.get(0), body.getChildAcnt1(), body.getParentAcnt(), linkPayConfig);
                    checkImplement(iPretreat, bankVersionId, transUp, ResManager.loadKDString("上划", "LinkPayMethod_6", "ebg-aqap-business", new Object[0]));
                    for (LinkPaymentInfo linkPaymentInfo : linkPaymentInfos) {
                        logger.info("检查银行插件支持对外支付业务：");
                        convert4Pay = InfoConvertUtils.convert4Pay(linkPaymentInfo, LinkPayUtils.getLastChildAcnt(request));
                        checkImplement(iPretreat, bankVersionId, convert4Pay, ResManager.loadKDString("对外支付", "LinkPayMethod_7", "ebg-aqap-business", new Object[0]));

                        logger.info("把LinkPaymentInfo转为[下拨]的PaymentInfo对象, 付款账号："
                                + body.getParentAcnt()
                                + ", 收款账号："
                                + body.getChildAcnt1());
                        stepOnePaymentInfo = InfoConvertUtils.convert4TransDown(linkPaymentInfo, body.getParentAcnt(), body.getChildAcnt1(), linkPayConfig);
                        LinkPayUtils.pretreatment(stepOnePaymentInfo);
                        iPretreat.appendData(stepOnePaymentInfo);

                        // Marks the detail with the flow it follows. The native branch below uses
                        // "linkPay_native".
                        linkPaymentInfo.setLinkpayType("linkPay_transDown");
                        LinkPayStepInfo linkPayStepInfo = new LinkPayStepInfo();
                        List<LinkPaymentInfo> linkPaymentInfos1 = new ArrayList<>(1);
                        linkPaymentInfos1.add(linkPaymentInfo);
                        linkPayStepInfo.setLinkPayDetails(linkPaymentInfos1);
                        linkPayStepInfo.setStepOnePayment(stepOnePaymentInfo);
                        filteredLinkPayInfos.add(linkPayStepInfo);
                    }
                } else {
                    //原生联动支付，填充字段
                    for (LinkPaymentInfo linkPaymentInfo : linkPaymentInfos) {
                        nativeLinkPay = InfoConvertUtils.convert4NativeLinkPay(linkPaymentInfo);
                        LinkPayUtils.pretreatment(nativeLinkPay);
                        iPretreat.appendData(nativeLinkPay);
                        stepOnePaymentInfo = nativeLinkPay;
                        logger.info("联动支付校验通过");
                        linkPaymentInfo.setLinkpayType("linkPay_native");
                        LinkPayStepInfo stepInfo = new LinkPayStepInfo();
                        List<LinkPaymentInfo> linkPaymentInfoList = new ArrayList<>(16);
                        linkPaymentInfoList.add(linkPaymentInfo);
                        stepInfo.setLinkPayDetails(linkPaymentInfoList);
                        stepInfo.setStepOnePayment(stepOnePaymentInfo);
                        filteredLinkPayInfos.add(stepInfo);
                    }
                }
                // Gathers the first-step payments in detail order before packagePay groups them
                // into the batches that are submitted.
                List<PaymentInfo> paymentInfos = new ArrayList<>(filteredLinkPayInfos.size());
                filteredLinkPayInfos.stream().forEach(linkPayStepInfo -> {
                    PaymentInfo stepOnePayment = linkPayStepInfo.getStepOnePayment();
                    stepOnePayment.setRequestTime(requestTime);
                    paymentInfos.add(stepOnePayment);
                });

                set = PaymentUtil.packagePay(paymentInfos);
            } catch (IllegalArgumentException | EBServiceException e) {
                throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
            } catch (EBDuplicateException e) {
                throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
            } catch (Exception e) {
                throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
            }

            // Storing and submission happen only when checkRepeat reports no repeat for the key. A
            // repeated call still gets a response built from its converted details. Records are
            // inserted before async is called, so a failed insert means nothing is submitted.
            if (!CachePayStorage.checkRepeat(key)) {
                logger.info("联动支付数据准备入库");
                //入库
                linkPayStepInfosInsert2DB(filteredLinkPayInfos);
                logger.info("联动支付数据入库完成,开始提交数据至线程池处理");

                //提交线程池逐笔处理
                PaymentUtil.async(set, request);
            }
            return LinkPaymentConvert.linkPayConvertToResponse(linkPaymentInfos, request);

        } finally {
            // Runs on success and on every exception, so the key never stays held after the call.
            CachePayStorage.release(key);
        }
    }

    /**
     * The idempotency flag is read from the request-level extData. The body extData is read only
     * when the request-level extData is empty. A missing or false flag skips the check.
     */
    private void checkBizNO(LinkPayRequest payRequest) {
        boolean idempotency = false;
        if (StringUtils.isNotEmpty(payRequest.getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (StringUtils.isNotEmpty(payRequest.getBody().getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getBody().getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }
        if (!idempotency) {
            return;
        }
        List<LinkPayDetail> payDetailList = payRequest.getBody().getDetails();
        // Rejects the whole request as soon as any detail's business number already has a stored
        // linked-payment record with back_bank_status '1'.
        for (LinkPayDetail payDetail: payDetailList) {
            //数据库中是否存在
            QFilter filter = QFilter.of("detail_biz_no=? and back_bank_status='1'", new Object[]{payDetail.getDetailBizNo()});
            boolean flag = QueryServiceHelper.exists("aqap_bd_linkpaymentinfo", filter.toArray());
            if (flag) {
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("联动支付请求疑似重复被拦截，已存在付款完成或在途的业务号[%s]", "LinkPayMethod_15", "ebg-aqap-business", new Object[0]), payDetail.getDetailBizNo()));
            }
        }
    }

    private void linkPayStepInfosInsert2DB(List<LinkPayStepInfo> filteredLinkPayInfos) {
        LinkPaymentInfoService linkPaymentInfoService = LinkPaymentInfoService.getInstance();
        for (LinkPayStepInfo info : filteredLinkPayInfos) {
            PaymentInfo stepOnePayment = info.getStepOnePayment();

            // Each step carries exactly one detail, so its currency is used to initialise the
            // step's payment.
            LinkPaymentInfo linkPaymentInfo = info.getLinkPayDetails().get(0);
            LinkPayUtils.initLinkPaymentInfo(stepOnePayment, linkPaymentInfo.getCurrency());
        }
        // All steps are written in one call after every payment has been initialised.
        linkPaymentInfoService.linkpayWithTransaction(filteredLinkPayInfos);
    }

    /**
     * appendData resolves the implementation class; a blank result means the bank plugin lacks
     * this function, reported with the bank version and the function name.
     */
    private void checkImplement(IPretreat iPretreat, String bankVersionId, PaymentInfo paymentInfo, String funcDesc) {
        iPretreat.appendData(paymentInfo);
        if (StringUtils.isBlank(paymentInfo.getImplClassName())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行版本[%s]", "LinkPayMethod_16", "ebg-aqap-business", new Object[0]), bankVersionId) +
                            String.format(ResManager.loadKDString("缺少[%s]功能实现，联动支付无法进行", "LinkPayMethod_17", "ebg-aqap-business", new Object[0]), funcDesc));
        }
        logger.info("检查通过");
    }


    /**
     * Returns true in every case, so account checking always applies to linked payments.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.LINK_PAY.name();
    }
}
