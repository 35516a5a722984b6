/*
 * Queries account transaction details by downloading page files over SFTP and turning their lines
 * into DetailInfo records. detail drives a paging loop. Each pass calls downloadDetail, which
 * builds the file name with pack for the current page tag, concatenates every matching file, and
 * hands the text to parse. parse advances the shared current-page and last-page state before
 * reading any lines, which is what lets the loop finish. History queries run the same path.
 */
package kd.ebg.aqap.banks.web.dc.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSFTPUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.util.CollectionUtils;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * Field delimiter inside each detail line; parse needs at least 13 fields per line.
     */
    public static final String DETAIL_LINE_SEPARTOR = "|::|";
    public static final String DETAIL_END_TAG = "###END###";


    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(100);
        String pageTag = DetailPage.getFirstPageTag(request);
        setCurrentPage(pageTag);
        setLastPage(false);
        while(!isLastPage()){
            EBBankDetailResponse ebBankDetailResponse = downloadDetail(request);
            logger.info("details的数量{}", ebBankDetailResponse.getDetails().size());
            if(ebBankDetailResponse!=null && !CollectionUtils.isEmpty(ebBankDetailResponse.getDetails())){
                detailInfos.addAll(ebBankDetailResponse.getDetails());
            }
        }
        logger.info("detailInfos的数量{}", detailInfos.size());
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Opens an SFTP channel and changes to the bank parameter ftp_download_path. It reads every
     * file whose listing matches the name from pack into one buffer, decodes the buffer with the
     * request charset, and parses it. Any failure is rethrown as a service exception, while the
     * session and channel are always disconnected in the outer finally.
     */
    private EBBankDetailResponse downloadDetail(BankDetailRequest request){
        EBBankDetailResponse ebBankDetailResponse  = null;

        ChannelSftp channelSftp = null;

        try {
            channelSftp = OverseaSFTPUtils.getInstance().connect();
            EBContext context = EBContext.getContext();
            IParameter parameter = context.getParameter();
            String downPath = parameter.getBankParameter("ftp_download_path");
            channelSftp.cd(downPath);

            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outForPrtGot = new ByteArrayOutputStream(4096);
            try {
                String listStr = pack(request);
                List<String> list = new ArrayList<>(1);
                try{
                    // A failed listing is only logged, so the list stays empty. parse then still
                    // runs on an empty string and moves paging forward instead of stopping the
                    // query.
                    list = OverseaSFTPUtils.lsFile(channelSftp, listStr);
                }catch (Exception e){
                    logger.warn("列出文件："+listStr, e);
                }
                logger.info("列出文件数{}", list.size());
                int readSize = -1;
                // Files are appended back to back in listing order with no separator added, so
                // each file's content must end with a newline or its last line merges with the
                // next file's first.
                for(String file : list) {
                    try(InputStream in = channelSftp.get(file)){
                        while((readSize = in.read(buffer, 0, buffer.length)) != -1){
                            outForPrtGot.write(buffer,0,readSize);
                        }
                    }
                }
                String rspStr = outForPrtGot.toString(RequestContextUtils.getCharset());
                logger.info("明细文件信息："+rspStr);
                ebBankDetailResponse = parse(request,rspStr);
            } finally {
                if(outForPrtGot!=null){
                    outForPrtGot.close();
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            if (null != channelSftp) {
                // The session is disconnected before the channel, and close errors are logged
                // rather than thrown so they do not replace the parsed result or the original
                // exception.
                try {
                    Session session = channelSftp.getSession();
                    if (session != null && session.isConnected())
                        session.disconnect();
                    channelSftp.disconnect();
                } catch (Exception e) {
                    logger.error("关闭SFTP连接出错", e);
                }
            }
        }
        return ebBankDetailResponse;
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request){
       // History queries use the same page files and paging as current-day queries; the request
       // alone decides which pages are read.
       return detail(request);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "query";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Builds the file name pattern for the current page. For example, area code 0755 and page tag
     * P1 give 0755_accout_P1.txt.
     */
    public String pack(BankDetailRequest bankDetailRequest) {
        // 拼接明细文件名
        // <AREACODE>_accout_<PAGETAG>.txt
        StringBuilder sb=new StringBuilder();
        sb.append(bankDetailRequest.getAcnt().getAreaCode()).append("_accout_").append(getCurrentPage()).append(".txt");
        return sb.toString();
    }

     public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
         // Paging state is updated before the empty-input check. Without this, a page with no data
         // would never advance and detail would loop forever. Last page is judged from the tag
         // just read, not the next one.
         String pageTag = getCurrentPage();
         String nextPageTag = DetailPage.getNextPageTag(pageTag);
         setCurrentPage(nextPageTag);
         boolean lastPage = DetailPage.isLastPage(bankDetailRequest, pageTag);
         setLastPage(lastPage);

         if (StringUtils.isEmpty(rspStr)) {
             return new EBBankDetailResponse(Lists.newArrayList());
         }
         List<DetailInfo> result = new ArrayList<>(16);

         // 去掉结束标记
         rspStr = rspStr.replace("###END###", "");
         // 按行拆分
         String[] lines = StringUtils.split(rspStr, "\n");
         for(String line : lines){
             String[] values = StringUtils.split(line, DETAIL_LINE_SEPARTOR);
             // The highest index read is 12, so this check prevents out-of-range access. Headers
             // and blank lines fall out here.
             if(values.length < 13){
                 // 字段不足的行不是明细数据
                 continue;
             }

             DetailInfo detailInfo = new DetailInfo();

             String payAccNo = values[0];// 付款方账号
             String amountStr = values[11];// 交易金额
             // A non-numeric amount throws and is not caught here; downloadDetail turns it into a
             // service exception that fails the whole query.
             BigDecimal amount = new BigDecimal(amountStr);

             // Account, name and currency come from the request, not the file, so every record
             // belongs to the queried account.
             detailInfo.setAccNo(bankDetailRequest.getAcnt().getAccNo());
             detailInfo.setAccName(bankDetailRequest.getAcnt().getAccName());
             detailInfo.setCurrency(bankDetailRequest.getBankCurrency());

             // If field 0 (payer account) equals the queried account, ignoring case, the row is an
             // outflow and the counterparty is in fields 2 and 3. Otherwise it is an inflow and
             // the counterparty is the payer in fields 1 and 0.
             if (bankDetailRequest.getAcnt().getAccNo().equalsIgnoreCase(payAccNo)) {
                 // 出账类型
                 detailInfo.setDebitAmount(amount);
                 detailInfo.setCreditAmount(ParserUtils.ZERO);
                 detailInfo.setOppAccName(values[2]);
                 detailInfo.setOppAccNo(values[3]);
             } else {
                 // 入账类型
                 detailInfo.setCreditAmount(amount);
                 detailInfo.setDebitAmount(ParserUtils.ZERO);
                 detailInfo.setOppAccName(values[1]);
                 detailInfo.setOppAccNo(values[0]);
             }
             detailInfo.setOppBankName(values[4]);
             detailInfo.setExplanation(values[5]);
             DetailSysFiled.set(detailInfo,"bizRefNo",values[12]);

             try {
                 LocalDate transDate = LocalDate.parse(values[8], DateTimeFormatter.ofPattern("yyyyMMdd"));
                 detailInfo.setTransDate(transDate);
                 // The date field (eight digits) and time field (six digits) are joined and read
                 // as yyyyMMddHHmmss. A time that is not exactly six digits fails and aborts the
                 // parse.
                 LocalDateTime actualTime = LocalDateTime.parse(values[8] + values[9], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                 detailInfo.setTransTime(actualTime);
             }catch (Exception e){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析日期异常", "DetailImpl_0", "ebg-aqap-banks-web-dc", new Object[0]), e);
             }

             // 明细唯一性字段
             JSONObject jsonObject = new JSONObject();
             // Holds the raw amount string, not the BigDecimal, so 10.0 and 10.00 stay different
             // values.
             jsonObject.put("transNo", values[12]);
             jsonObject.put("amount", amountStr);
             jsonObject.put("transDate", values[8]);
             detailInfo.setJsonMap(jsonObject.toString());

             // Field 12 serves as the bank detail number, the bizRefNo system field and the
             // transNo uniqueness value.
             detailInfo.setBankDetailNo(values[12]);
             result.add(detailInfo);
         }
         return new EBBankDetailResponse(result);
     }
}
