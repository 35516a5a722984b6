/*
 * Queries an account's transaction details over a front-end connection: one endpoint for the
 * current day and another for a date range. detail and hisDetail each build an XML request with a
 * packer class. They send it over a connection from the inherited factory, read the reply and pass
 * it to the matching parser, which turns each result row into a DetailInfo. hisDetail repeats the
 * exchange page by page, while detail makes one exchange. Any failure is rethrown as a service
 * exception.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 获取银行交易明细
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * 历史明细批处理条数
     */
    @Override
    public int getBatchSize4HistoryDetail() {
        // Batch size reported to the inherited framework for history details; it is separate from
        // the 500-row page size written into each request.
        return 30;
    }

    /**
     * Requests are built by the packer classes inside detail and hisDetail, so this hook returns
     * null.
     */
    @Override
    public String pack(BankDetailRequest bankRequest) {
        return null;
    }

    /**
     * 查询当日交易明细
     */
    @Override
    public EBBankDetailResponse detail(BankDetailRequest rqst) {
        List<DetailInfo> detailList = new ArrayList<DetailInfo>(16);
        try {
            //组装交易请求报文
            logger.info("前置机交互流程开始");
            // packTodayDetail does not read the page tag and always asks for up to 500 rows from
            // row 1, so today's query is a single request.
            String rqstStr = TodayDetailPacker.packTodayDetail(rqst, "");
            logger.info("封装数据完成");
            //创建连接工厂
            ConnectionFactory factory = getConnectionFactory();
            factory.setUri("/DirectLinkClient/srv005_dealListQuery.do");
            logger.info("创建连接工厂完成");
            //通过链接工厂获取到一个链接实例
            IConnection conn = getConnection(factory);
            logger.info("构造连接完成");
            //调用链接的打开方法,交易数据
            openConnection(conn);
            logger.info("打开连接完成");
            // The output stream is closed before the input stream is requested, so the request is
            // fully sent before the reply is read; try-with-resources closes each stream again at
            // block end.
            try (OutputStream os = getOutputStream(conn)) {
                logger.info("获取输出流完成");
                send(os, rqstStr);
                logger.info("发送数据完成");
                closeOutputStreamQuietly(os);
                logger.info("关闭输出流完成");
                try (InputStream is = getInputStream(conn)) {
                    logger.info("获取输入流完成");
                    String rspStr = recv(is);
                    logger.info("接收数据完成");
                    closeInputStreamQuietly(is);
                    logger.info("关闭输入流完成");
                    // The parser throws if the bank's response code is not 000000, and returns an
                    // empty list when there are no result rows.
                    detailList.addAll(TodayDetailParser.parseTodayDetail(rqst, rspStr));
                    return new EBBankDetailResponse(detailList);
                }
            }
        } catch (Exception e) {
            // Every exception, including the parsers' own service exceptions, is wrapped again
            // here; the finally block logs the end of the exchange on success and failure alike.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            logger.info("前置机交互流程结束");
        }
    }

    /**
     * 查询历史交易明细
     */
    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest rqst) {
        // Holds rows from all pages; its size also sets the start row of the next request.
        List<DetailInfo> detailList = new ArrayList<DetailInfo>(16);
        try {
            List<DetailInfo> page;
            // A page of exactly 500 rows matches the XSTS size the packer asks for and triggers
            // another request; if the total is an exact multiple of 500, the last request returns
            // no rows and the empty list ends the loop.
            do {
                //组装交易请求报文
                logger.info("前置机交互流程开始");
                // The start row is one past the rows already collected: 1 on the first request,
                // 501 after one full page, 1001 after two.
                String rqstStr = HisDetailPacker.packHisDetail(rqst, String.valueOf(detailList.size() + 1));
                logger.info("封装数据完成");
                //创建连接工厂
                ConnectionFactory factory = getConnectionFactory();
                factory.setUri("/DirectLinkClient/srv004_historyDealListQuery.do");
                logger.info("创建连接工厂完成");
                //通过链接工厂获取到一个链接实例
                IConnection conn = getConnection(factory);
                logger.info("构造连接完成");
                //调用链接的打开方法,交易数据
                openConnection(conn);
                logger.info("打开连接完成");
                try (OutputStream os = getOutputStream(conn)) {
                    logger.info("获取输出流完成");
                    send(os, rqstStr);
                    logger.info("发送数据完成");
                    closeOutputStreamQuietly(os);
                    logger.info("关闭输出流完成");
                    try (InputStream is = getInputStream(conn)) {
                        logger.info("获取输入流完成");
                        String rspStr = recv(is);
                        logger.info("接收数据完成");
                        closeInputStreamQuietly(is);
                        logger.info("关闭输入流完成");
                        page = HisDetailParser.parseHisDetail(rqst, rspStr);
                        detailList.addAll(page);
                    }
                }
            } while (page.size() == 500);// 满页（XSTS）时取下一页
            return new EBBankDetailResponse(detailList);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            logger.info("前置机交互流程结束");
        }
    }

    /**
     * Replies are parsed by the parser classes inside detail and hisDetail, so this hook returns
     * null.
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {
        return null;
    }

    @Override
    public String getBizCode() {
        // This service code is reported for both the current-day and the history query.
        return "srv005_dealListQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细", "DetailImpl_0", "ebg-aqap-banks-ocbc-dc", new Object[0]);
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }
}
