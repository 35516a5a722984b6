/*
 * Sends a same-bank batch payment to the bank as business code 300006, made of two parts. match
 * accepts a request only when its sub-type is pay, it holds more than one payment, it goes to the
 * same bank and, for corporate payees, it is not salary. pack reads the batch-level fields from
 * the first payment and writes the XML head and body. As a side effect, it also builds a
 * pipe-delimited detail file and uploads it through ProxyUpload before returning the wrapped
 * message. recv unwraps the reply, and parse gives every payment in the batch one state taken from
 * the head response code. The final per-payment result is left to the query class.
 */
package kd.ebg.aqap.banks.bod.cmp.service.payment.batch;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.service.ProxyUpload;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchPayImpl extends AbstractPayImpl implements IPay {

    /**
     * First line of the uploaded detail file. It names 22 columns, each ending in a pipe, and
     * every row that pack writes appends 22 pipe-ended values in this same order.
     */
    private static final String BATCHFILEHEDAER = "cert_type|cert_no|rcv_acno|rcv_cur_code|rcv_acname|rcv_accaddr|amt|as_flag|as_acno|as_acname|rcv_bank_no|rcv_bank_name|bank_flag|area_flag|urgency_flag|" +
                                                  "purpose|postscript|booking_flag|booking_date|booking_time|mobiles|saverecvinfo_flag|";

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    /**
     * parse never sets SUCCESS, so the final outcome of each payment comes from BatchQueryPayImpl.
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return BatchQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "300006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量对外支付","BatchPayImpl_0","ebg-aqap-banks-bod-cmp",new Object[0]);
    }

    /**
     * Each condition must hold together. A sub-type of PAY in any case, with 3 same-bank payments,
     * matches; a single payment or a cross-bank batch falls through to false.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        //从对象中判断该交易批量对外支付交易还是对私支付
        if("pay".equalsIgnoreCase(paymentInfo.getSubBizType())){
            if(paymentInfo.is2Individual()){
                //对私的业务，条数大于1且是同行的时候，是批量代发
                if((paymentInfo.getTotalCount() > 1)&&paymentInfo.is2SameBank()) {
                    return true;
                }
            }else{
                // Corporate payees add a salary check that individual payees skip, so a salary
                // batch is never taken here even if it is same-bank and has several payments.
                if(!UseConvertor.isSalary(paymentInfo)&&(paymentInfo.getTotalCount() > 1)&&paymentInfo.is2SameBank()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Batch-level values (package ID, payer account, currency, name, purpose) all come from
        // element 0, so the list must hold at least one payment; get(0) throws on an empty list.
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        //填写报文头信息
        Element root = Packer.createHead("300006",paymentInfos.get(0).getPackageId(),true);

        //填写报文体信息
        Element body = JDomUtils.addChild(root,"body");
        JDomUtils.addChild(body,"batch_no",paymentInfos.get(0).getPackageId());               //请求包编号
        JDomUtils.addChild(body,"pay_acno", paymentInfos.get(0).getAccNo());                  //付款人银行帐号
        JDomUtils.addChild(body,"pay_cur_code", paymentInfos.get(0).getCurrency());           //货币代码
        JDomUtils.addChild(body,"pay_acname", paymentInfos.get(0).getAccName());              //付款账户名称
        // 合计总金额，保留2位小数，循环结束后填写
        Element totalAmtElement = JDomUtils.addChild(body,"amt");
        JDomUtils.addChild(body,"count", String.valueOf(paymentInfos.size()));         //总笔数
        // 用途
        JDomUtils.addChild(body, "purpose", paymentInfos.get(0).getExplanation());
        // 附言
        JDomUtils.addChild(body, "postscript", paymentInfos.get(0).getExplanation());

        // The same name goes into the XML body and is used as the upload name, so the bank can
        // link the message to the file; package P1 gives batch_pay_P1.txt.
        String fileName ="batch_pay_"+paymentInfos.get(0).getPackageId()+".txt";
        JDomUtils.addChild(body, "file_name", fileName);

        // 构建包含支付信息的文本内容
        StringBuilder fileTextBuffer = new StringBuilder();
        fileTextBuffer.append(BATCHFILEHEDAER);
        fileTextBuffer.append("\r\n");

        BigDecimal totalAmt = new BigDecimal("0.00");
        for(int i = 0;i<paymentInfos.size();i++) {
            //计算合计金额
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());

            // This leading pipe is the empty cert_type column, so the next value lands in cert_no,
            // matching the header order.
            fileTextBuffer.append('|');
            fileTextBuffer.append(paymentInfos.get(i).getPackageId()).append('|');                              //收款账户证件号码
            fileTextBuffer.append(paymentInfos.get(i).getIncomeAccNo()).append('|');                            //收款账户银行帐号
            fileTextBuffer.append(paymentInfos.get(i).getCurrency()).append('|');                               //收款账户货币
            fileTextBuffer.append(paymentInfos.get(i).getIncomeAccName()).append('|');                              //收款账户名称
            fileTextBuffer.append(paymentInfos.get(i).getIncomeBankAddress()).append('|');                      //收款人地址
            // Each row amount is cut, not rounded, to 2 decimals, so 12.345 is written as 12.34.
            fileTextBuffer.append(paymentInfos.get(i).getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString()).append('|');             //收款账户金额
            // Same-name flag fixed at 0, followed by empty columns for the same-name account and
            // account name.
            fileTextBuffer.append('0').append('|');                                                             //同名账户标识(0为否 1为是)
            fileTextBuffer.append('|');                                                        //同名账户
            fileTextBuffer.append('|');                                                        //同名账户名称

            fileTextBuffer.append(paymentInfos.get(i).getIncomeCnaps()).append('|');                              //收款账户开户行行号
            fileTextBuffer.append(paymentInfos.get(i).getIncomeBankName()).append('|');                                          //收款账户开户行名称
            // The three flags use opposite polarities: same bank and same city write 0, while
            // urgent writes 1.
            fileTextBuffer.append(paymentInfos.get(i).is2SameBank() ? "0" : "1").append('|');                   //汇款方式(0:同行 1:跨行)
            fileTextBuffer.append(paymentInfos.get(i).is2SameCity() ? "0" : "1").append('|');                   //地区标致(0:同城 1异地)
            fileTextBuffer.append(paymentInfos.get(i).is2Urgent() ? "1" : "0").append('|');                     //加急标志(0:普通 1:加急)
            // Explanation fills the purpose column, and the next bare pipe leaves postscript empty
            // in the file, although the XML body sets both from the first payment.
            fileTextBuffer.append(paymentInfos.get(i).getExplanation()).append('|');
            fileTextBuffer.append( '|');
            fileTextBuffer.append( '0').append('|');                             //是否是预约支付(0 :无预约,1:预约) 可空
            fileTextBuffer.append( '|');                                                        //预约日期 格式yyyyMMdd 可空
            fileTextBuffer.append( '|');                                                        //预约时间 格式HHmmss 可空
            fileTextBuffer.append(paymentInfos.get(i).getMobiles()).append('|');                          //收款人手机号 可空
            fileTextBuffer.append( '|');                                                        //是否保存收款人 可空
            fileTextBuffer.append( "\r\n");
        }
        // The total is summed from the unrounded amounts and cut to 2 decimals once, so 1.005 plus
        // 2.005 gives 3.010, written as 3.01.
        totalAmtElement.setText(totalAmt.setScale(2, BigDecimal.ROUND_DOWN).toString());


        String encoding = RequestContextUtils.getCharset();
        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root,encoding);

        // The file is uploaded while packing, before the returned message is sent, so the file
        // already exists on the bank side when the batch request naming it arrives.
        ProxyUpload proxyUpload = new ProxyUpload();
        proxyUpload.setFileContent(fileTextBuffer.toString());
        proxyUpload.doBiz(fileName);

        // The XML without declaration is wrapped into the bank's common message format by Packer.
        return Packer.buildCommonMsg(xmlMessage);
    }



    /**
     * Only the head response code is read, and one state is written to every payment in the
     * request.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr,encoding );

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        BankResponse rsp = Parser.parserHead(root);
        //交易成功
        if("0".equals(rsp.getResponseCode())){
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.SUBMITED,
                    PaymentState.SUBMITED.getCnName(), rsp.getResponseCode(), rsp.getResponseMessage());
        }else if("8".equals(rsp.getResponseCode())){//交易未确认
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,
                    PaymentState.UNKNOWN.getCnName(), rsp.getResponseCode(), rsp.getResponseMessage());
        }else {
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.FAIL,
                    PaymentState.FAIL.getCnName(), rsp.getResponseCode(), rsp.getResponseMessage());
        }

        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * The raw stream is read by the parent class and then unwrapped by BOD_CMPUtils.parseRecvMsg
     * before parse sees it.
     */
    @Override
    public String recv(InputStream inputStream) {
        String  response = BOD_CMPUtils.parseRecvMsg(super.recv(inputStream));
        return response;
    }


}
