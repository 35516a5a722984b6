/*
 * Reads and interprets bank responses. getResponseXml drops a two-character prefix from the whole
 * stream. getXmlMsg instead reads a framed message: a 10-byte decimal length, a 2-byte prefix,
 * then the body. parserHead checks the ap head's ret_code and turns the head into a BankResponse,
 * throwing a service exception on any code but "0000". findPaymentInfo returns the given payment
 * only when its receiving account, name, amount and package ID all match.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class Parser {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Parser.class);

    /**
     * 解析ap报文头的响应信息
     *
     * @param root
     * @return
     */
    public static BankResponse parserHead(Element root) {
        BankResponse response = new BankResponse();
        /**
         * <ap>
         *     <head>
         *         <tr_code>
         *         </tr_code>
         *         <org_code>
         *         </org_code>
         *         <req_no>
         *         </req_no>
         *         <tr_acdt>
         *         </tr_acdt>
         *         <tr_time>
         *         </tr_time>
         *         <ret_code>
         *         </ret_code>
         *         <ret_info>
         *         </ret_info>
         *     </head>
         */
        Element head = root.getChild("head");

        // JDOM's getChildTextTrim returns null for a missing child, so absent fields become null.
        // If root has no head element, head is null and this line throws.
        String succ_flag = head.getChildTextTrim("succ_flag");// 交易状态
        String ret_code = head.getChildTextTrim("ret_code");// 返回代码
        String ret_msg = head.getChildTextTrim("ret_info");// 返回信息
        String ext_info = head.getChildTextTrim("ext_info");// 附加信息

        // Anything but exactly "0000", including a missing ret_code, throws with the code, info
        // and extra info in the message.
        if (!"0000".equals(ret_code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应报文出错，报文返回状态：%1$s,银行返回信息：%2$s,银行返回附加信息：%3$s",
                    "Parser_8", "ebg-aqap-banks-bod-cmp", new Object[0]), ret_code, ret_msg,ext_info));
        }
        // succ_flag becomes the response code even when it is null.
        response.setResponseCode(succ_flag);
        // Message priority is extra info, then return info, then a fallback naming succ_flag. For
        // example, with empty ext_info and ret_info "OK", the message is "OK".
        if (!StringUtils.isEmpty(ext_info)) {// 附加信息放入响应
            response.setResponseMessage(ext_info);
        } else if (!StringUtils.isEmpty(ret_msg)) {// 返回信息放入响应
            response.setResponseMessage(ret_msg);
        } else {
            response.setResponseMessage(String.format(ResManager.loadKDString("银行响应信息为空，交易状态码为：%s",
                    "Parser_10", "ebg-aqap-banks-bod-cmp", new Object[0]), succ_flag));
        }
        return response;
    }

    /**
     * 获取响应的xml字符串
     */
    public static String getResponseXml(InputStream inputStream) {
        String rspStr = IOUtils.readFully(inputStream);
        // Needs at least two characters; a shorter response makes substring throw.
        rspStr = rspStr.substring(2);// 去掉前2位标识位
        return rspStr;
    }

    public static String getXmlMsg(InputStream inputStream) {
        // Uses the request context's charset, not the bank parameter "charSet" that Packer uses.
        String encoding = RequestContextUtils.getCharset();
        try {
            DataInputStream dis = new DataInputStream(inputStream);

            // The length covers prefix and body. For example, "0000000150" gives 150: 2 prefix
            // bytes, then 148 body bytes. Non-digit text makes parseInt throw, and the catch below
            // wraps that.
            String length = read2String(dis, 10, encoding);
            log.info("==报文头长度:" + length);
            int len = Integer.parseInt(length);
            log.info("==报文头长度转换为数字值:" + len);
            // Below 2, the body length len - 2 would be negative.
            if (len < 2) {
                throw new IllegalArgumentException("报文长度无效:" + length);
            }


            // The prefix is only logged, never checked.
            String prefix = read2String(dis, 2, encoding);
            log.info("==报文体前两字节内容:" + prefix);

            String xmlString = read2String(dis, len - 2, encoding);

            // An empty body is only logged and returned as "".
            if (StringUtils.isEmpty(xmlString)) {
                log.info("===读取到的xml报文为空.===");
            }
            return xmlString;
        } catch (Exception e) {
            // Every failure, including service exceptions from read, is wrapped again in a new
            // service exception.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("接收数据异常%s", "Parser_11", "ebg-aqap-banks-bod-cmp", new Object[0]), e.getMessage()), e);
        }
    }

    public static String read2String(DataInputStream dis, int length, String encoding) {
        try {
            // A short read still decodes the bytes that did arrive, and surrounding whitespace is
            // trimmed.
            String str = new String(read(dis, length), encoding);
            if (StringUtils.isEmpty(str)) {
                str = "";
            } else {
                str = str.trim();
            }
            return str;
        } catch (EBServiceException ex) {
            // Service exceptions from read pass through unchanged.
            throw ex;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持%s字符编码", "Parser_9", "ebg-aqap-banks-bod-cmp", new Object[0]), encoding), e);
        }
    }

    public static byte[] read(DataInputStream dis, int length) {
        // Negative lengths are rejected; a length of zero returns an empty array without reading.
        if (length < 0) {
            throw new IllegalArgumentException("读取长度无效:" + length);
        }
        // The buffer is capped at 8192 bytes. For example, a length of 20000 is read in chunks of
        // at most 8192, 8192 and 3616.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] buffer = new byte[chunkSize];
        int result = 0;
        try {
            while (result < length) {
                // read may return fewer bytes than asked, so the loop runs until length bytes
                // arrive or the stream ends.
                int n = dis.read(buffer, 0, Math.min(buffer.length, length - result));
                // At end of stream the loop stops early, and the shorter array is returned.
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                result += n;
            }
            // A shortfall is only logged, not raised.
            if (result - length != 0) {
                log.info("目标读取长度:" + length + ", 实际读取长度:" + result);
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取流失败,IOException;%s", "Parser_12", "ebg-aqap-banks-bod-cmp", new Object[0]), e.getMessage()), e);
        }
        return out.toByteArray();
    }
    public static PaymentInfo findPaymentInfo(PaymentInfo paymentInfo, String batchNo, String recAcc, String recAccName, String amount) {
        String packageId = paymentInfo.getPackageId();
        // Each comparison calls equals on the payment's own value, so a null account, name or
        // package ID throws. The amount's toString must match the string exactly, so a different
        // scale or format gives no match.
        if (paymentInfo.getIncomeAccNo().equals(recAcc) && paymentInfo.getIncomeAccName().equals(recAccName)
                && paymentInfo.getAmount().toString().equals(amount) && packageId.equals(batchNo)) {
            return paymentInfo;
        }
        return null;
    }
}
