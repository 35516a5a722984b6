/*
 * Builds the YQ271 batch salary payment request. It first uploads the batch detail file through
 * GzrcbFileUploadImpl, so no message is built unless the upload succeeds. It then fills an XML
 * body with the paying account, unit number, urgency flag, purpose, totals and the uploaded file
 * name. A pipe-joined plain text is attached for signing, and the body is wrapped in a root keyed
 * by the bank batch id. Every batch-level value is read from the first payment, so the array must
 * not be empty.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.GzrcbFileUploadImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    private static final String FILE_SUFIX = ".dat";

    public String packPay(PaymentInfo[] paymentInfos, String bizSeqId) throws EBServiceException {

        // Only element 0 supplies the account, urgency, purpose and batch id; an empty array fails
        // here with ArrayIndexOutOfBoundsException before anything is uploaded.
        PaymentInfo info = paymentInfos[0];
        //文件名：广州农商银行为系统分配的批次号 +".dat"
        String fileName = info.getBankBatchSeqId() + FILE_SUFIX;
        //上传文件
        GzrcbFileUploadImpl util = new GzrcbFileUploadImpl(paymentInfos);
        //获取待上传文件内容
        util.getFileContent();
        // The upload and the FILENM field share one name, e.g. batch id "B20001" gives
        // "B20001.dat", so the bank can find the file this request points to.
        boolean uploadSuccess = util.uploadFile(fileName);
        if (!uploadSuccess) {
            // Throwing here stops the request from being packed at all, so no message ever refers
            // to a file that was not uploaded.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("上传文件：%1$s失败。",
                    "PayPacker_2", "ebg-aqap-banks-gzrcb-dc", new Object[0]), fileName));
        }

        Element body = PackerUtil.buildBody();
        //单位账号,否	String(34)
        JDomUtils.addChild(body, "DANWZH", info.getAccNo());
        //单位编号,否	String(6)
        JDomUtils.addChild(body, "DANWBH", BankBusinessConfig.getUnitNo(info.getAccNo()));
        //普双方标志 否	String(1)	0:单笔 1:批量
        JDomUtils.addChild(body, "PLSFBZ", "1");
        //加急处理   是	String(1)	0:否，1:是
        JDomUtils.addChild(body, "JSCLBZ", info.is2Urgent() ? "1" : "0");
        //帐簿标识 否	String(1)	0：帐套操作 1：帐簿操作
        JDomUtils.addChild(body, "ZHBUBZ", "0");
        //帐簿号码 否	String(12)	需提供帐簿号和帐簿名称
        JDomUtils.addChild(body, "ZHBUHO", "");
        //帐簿名称 否	String(60)	需提供帐簿号和帐簿名称
        JDomUtils.addChild(body, "ZHBUMC", "");
        //用途	 否	CHAR(1000)
        JDomUtils.addChild(body, "YONGTU", info.getUseCn());
        //备注	否	CHAR(1000)
        JDomUtils.addChild(body, "FUJYAN", info.getExplanation());
        //摘要代码 是	String(6)	默认送B00345
        JDomUtils.addChild(body, "ZHYODM", "B00345");
        //货币代号 否	String(2)
        JDomUtils.addChild(body, "HUOBDH", info.getCurrency());
        //操作日期 否	String(8)	默认系统日期
        //试算环境的日期
        String testTransDate = RequestContextUtils.getBankParameterValue("test_transDate");
        // The test_transDate bank parameter, when set, overrides the operation date; otherwise
        // OPDATE is sent empty.
        if (StringUtils.isEmpty(testTransDate)) {
            //系统默认日期
            JDomUtils.addChild(body, "OPDATE", "");
        } else {
            JDomUtils.addChild(body, "OPDATE", testTransDate);
        }
        //交易流水号
        JDomUtils.addChild(body, "ZYWWTH", info.getBankBatchSeqId());
        //总金额
        JDomUtils.addChild(body, "ZONGJE", PackerUtils.getTotalAmount(paymentInfos));
        //总笔数
        JDomUtils.addChild(body, "ZBISHU", paymentInfos.length + "");
        //文件名
        JDomUtils.addChild(body, "FILENM", fileName);
        //授权编号 否 String(34) 校验序号项与签名，必须都存在或者都不存在，两个都存在时校验签名,最大序号是3.
        JDomUtils.addChild(body, "SHBHAO", "");

        //原文
        StringBuilder builder = new StringBuilder();
        // Plain text order is merchant no, account, unit no, total amount, count, e.g.
        // "M01|6222001|000123|1500.00|3", with no trailing separator.
        builder.append(RequestContextUtils.getBankParameterValue("userNo")).append("|");//商户号
        builder.append(info.getAccNo()).append("|");//企业账号
        builder.append(BankBusinessConfig.getUnitNo(info.getAccNo())).append("|");//单位编号
        // The amount and count use the same calls as ZONGJE and ZBISHU, so the signed text agrees
        // with the body.
        builder.append(PackerUtils.getTotalAmount(paymentInfos)).append("|");//总金额
        builder.append(paymentInfos.length);//总笔数
        PackerUtil.setSignPlainText(body, builder.toString());

        //组装报文
        return PackerUtil.getPackedStr("YQ271", PackerUtil.buildRoot(body, info.getBankBatchSeqId()));
    }
}
