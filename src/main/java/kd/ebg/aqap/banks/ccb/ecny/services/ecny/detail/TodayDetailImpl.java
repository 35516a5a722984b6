/*
 * Queries a corporate wallet's current-day transaction details page by page. Before 06:00 it
 * returns an empty list. Otherwise each page is packed by DetailPacker, sent over its own
 * connection, parsed by DetailParser and followed by DetailPage's next page tag, until DetailPage
 * reports the last page. The pack and parse overrides return null, so the paging loop in doBiz
 * carries all the work. Process flags are set on the shared EBContext before each stage.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public class TodayDetailImpl extends AbstractDetailImpl
		implements IDetail, IHisDetail {
	EBGLogger log = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);


	@Override
	public String pack(BankDetailRequest request) {
		return null;
	}

	@Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        return null;
    }

	@Override
	public String getDeveloper() {
		return "dev_user";
	}

	@Override
	public String getBizCode() {
		return "NWXM02";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("对公钱包明细查询", "TodayDetailImpl_0", "ebg-aqap-banks-ccb-ecny", new Object[0]);
	}

	@Override
	public EBBankDetailResponse doBiz(BankDetailRequest request) throws EBServiceException {
		// Before 06:00 the method ends with an empty detail list rather than an error, so callers
		// get no transactions and no connection is opened.
		if(preDoBiz()){//查询当日明细的时间在凌晨6点之前,不执行建行的当日明细查询，否则建行当日明细会错误的返回前一天的明细
			return new EBBankDetailResponse(new ArrayList<>(1));
		}
        DetailPage detailPage = new DetailPage();
        DetailPacker detailPacker = new DetailPacker();
        DetailParser detailParser = new DetailParser();
		/************** 组织，发送明细查询请求报文*****************/
        List<DetailInfo> detailList = new ArrayList<>(100);
		try {
			String pageTag = detailPage.getFirstPageTag();
			// Declared outside the loop because the loop condition reads the last page's raw
			// response.
			String rspStr = null;
            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String rqstStr = detailPacker.packTodayDetail(request, pageTag);


                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                // Each page gets its own connection; the try-with-resources blocks below close its
                // output and input streams once that page is parsed.
                ConnectionFactory factory = getConnectionFactory();
                IConnection conn = getConnection(factory);
                openConnection(conn);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
				try (OutputStream os = getOutputStream(conn);) {
					send(os, rqstStr);
					try (InputStream is = getInputStream(conn);)
					{
						rspStr = recv(is);
						EBContext.getContext().setProcessFlag(PROCESS_PARSE);
						// Only the parser gets the text after DetailPage.preTreatXML; the page-tag
						// calls below read the raw response.
						detailList.addAll(detailParser.parseTodayDetail(request, DetailPage.preTreatXML(rspStr)));
						// The next tag is derived from this response and the current tag, and
						// isLastPage then checks the same response with the new tag.
						pageTag = detailPage.getNextPageTag(rspStr, pageTag);
					}
				}
			} while (!detailPage.isLastPage(rspStr, pageTag));

            return new EBBankDetailResponse(detailList);
		} catch (Exception e) {
			EBContext.getContext().setExceptionMsg(e);
			throw EBExceiptionUtil.serviceException(e);
		}
    }

	/**
	 * 查询当日明细的时间在凌晨6点之前,不执行建行的当日明细查询
	 * @return true-无须查询
	 */
	private boolean preDoBiz(){
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		// The hour is read in the JVM's default time zone on a 0 to 23 clock: at 05:59 it is 5 and
		// the query is skipped; at 06:00 it is 6 and the query runs.
		int hour = Integer.parseInt(sdf.format(now));
		if(hour < 6){//凌晨6点之前,不执行建行的当日明细查询
			log.info("查询当日明细的时间在凌晨6点之前,不执行建行的当日明细查询，否则建行当日明细会错误的返回前一天的明细");
			return true;
		}
		return false;
	}



}
