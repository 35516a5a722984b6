/*
 * Sends one Bank of Shanghai transfer per message, for non-salary payments only. pack chooses the
 * operation by bank and city, builds the ReqParam, gets a session through LoginAndOut, and signs
 * and URL-encodes the packed body. parse maps the top-level response code to submitted or failed.
 * The generated serial number is stored on the payment under bosh_serialNo for use by
 * QueryPaymentImpl, the default query class.
 */
package kd.ebg.aqap.banks.bosh.dc.service.payment;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bosh.dc.service.login.LoginAndOut;
import kd.ebg.aqap.banks.bosh.dc.service.sign.SignHelper;
import kd.ebg.aqap.banks.bosh.dc.utils.BOSH_URLEncode;
import kd.ebg.aqap.banks.bosh.dc.utils.Codes;
import kd.ebg.aqap.banks.bosh.dc.utils.CommonUtil;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 上海银行单笔转账：同行 transferInnerBank1_1Op，跨行同城 transferSameCity1_1Op（接收清算行行号），跨行异地
 * transferDiffCity1_1Op；报文经签名服务签名，流水号记为 bosh_serialNo 供查询
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    public static final String INNER_BANK = "transferInnerBank1_1Op";
    public static final String SAME_CITY = "transferSameCity1_1Op";
    public static final String DIFF_CITY = "transferDiffCity1_1Op";
    /**
     * Key under which the message serial number is stored on the payment.
     */
    public static final String SERIAL_NO = "bosh_serialNo";

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Salary payments are excluded; isSalary is inherited from the base class.
        return !isSalary(paymentInfo);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        return packTransfer(paymentInfo, getOpName(paymentInfo));
    }

    /**
     * 接口：同行；跨行同城（配置跨行同城非上海走异地时，付方不在上海的走异地）；跨行异地
     */
    protected String getOpName(PaymentInfo paymentInfo) {
        // A same-bank payment goes inner-bank whatever the city.
        if (paymentInfo.is2SameBank()) {
            return INNER_BANK;
        }
        // A null city is treated as empty so that contains does not throw.
        String payerCity = StringUtils.isEmpty(paymentInfo.getAccCity()) ? "" : paymentInfo.getAccCity();
        boolean shanghai = payerCity.contains(PropertiesConstants.getValue("SHANGHAI"));
        // Example: a same-city payment from a payer city outside Shanghai goes SAME_CITY only when
        // isSameCityToDiff is off, and DIFF_CITY when it is on. A cross-bank payment that is not
        // same-city goes DIFF_CITY.
        if (paymentInfo.is2SameCity() && (shanghai || !BankBusinessConfig.isSameCityToDiff())) {
            return SAME_CITY;
        }
        return DIFF_CITY;
    }

    protected String packTransfer(PaymentInfo paymentInfo, String opName) {
        String serialNo = Sequence.genSequence();
        // Stored before the body is built; the same value is passed to packAllInOne as the message
        // serial number.
        PaymentInfoSysFiled.set(paymentInfo, SERIAL_NO, serialNo);
        Element reqParam = new Element("ReqParam");
        JDomUtils.addChild(reqParam, "FKZH", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "FKHM", paymentInfo.getAccName());
        JDomUtils.addChild(reqParam, "SKZH", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(reqParam, "SKHM", paymentInfo.getIncomeAccName());
        // Inner-bank transfers send no receiving bank. Same-city sends the BCCD clearing bank
        // code, and other cross-bank transfers send the CNAPS number as SKHH.
        if (!INNER_BANK.equals(opName)) {
            JDomUtils.addChild(reqParam, "SKYH", paymentInfo.getIncomeBankName());
            if (SAME_CITY.equals(opName)) {
                // 同城交换的接收清算行行号
                JDomUtils.addChild(reqParam, "BCCD", Codes.instance().getBCCD(paymentInfo));
            } else {
                JDomUtils.addChild(reqParam, "SKHH", paymentInfo.getIncomeCnaps());
            }
        }
        // The amount is rounded half-up to two decimals as plain text; for example, 12.345 becomes
        // 12.35 and 1E+3 becomes 1000.00.
        JDomUtils.addChild(reqParam, "JYJE", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        // The purpose is the explanation or the Chinese use text depending on config, passed
        // through getSubString with 30. The remark is the explanation through getSubString with
        // 40, unless the KD flag option replaces it.
        String use = BankBusinessConfig.isDescToUse() ? paymentInfo.getExplanation() : paymentInfo.getUseCN();
        JDomUtils.addChild(reqParam, "YOTU", CommonUtil.getSubString(use, 30));
        String remark = CommonUtil.getSubString(paymentInfo.getExplanation(), 40);
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            remark = Packer.addKd(paymentInfo);
            // The KD flag id is set on the payment only when the flag is placed in the remark.
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
        }
        JDomUtils.addChild(reqParam, "BEZH", remark);
        String packAll = Packer.packAllInOne(serialNo, reqParam);
        // The session is fetched after the body is built; per LoginAndOut, a login happens when no
        // session is cached.
        String session = LoginAndOut.login4GetSession();
        return Packer.getCommonBizReqData(session, opName, BOSH_URLEncode.encode(SignHelper.sign(packAll)));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        BankResponse rsp = Parser.parseResponse(responseStr);
        // Only code 0 counts as submitted. Any other code marks every payment in the request
        // failed rather than unknown.
        if ("0".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "PaymentImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("银行拒绝交易", "PaymentImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        // The business code joins the three operation names with slashes.
        return INNER_BANK + "/" + SAME_CITY + "/" + DIFF_CITY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账", "PaymentImpl_2", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base setup runs first, then the URI and User-Agent are set to match the login
        // request.
        super.configFactory(factory);
        factory.setUri("/CM/APIReqServlet");
        factory.setHttpHeader("User-Agent", "MSIE");
    }
}
