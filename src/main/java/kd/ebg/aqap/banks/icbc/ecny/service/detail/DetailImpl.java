/*
 * Fetches transaction details for one account through the QDCDETAIL service, one page at a time.
 * For each page, detail builds the request with DetailPacker and sends it. It appends
 * DetailParser's records to a single list and asks DetailPage for the next page tag, stopping once
 * that tag is empty. hisDetail runs the same loop, so historical and current queries differ only
 * in the date range the request carries. A failure on any page is logged and rethrown as a service
 * exception, and records gathered from earlier pages are dropped.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.detail;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQdcdetailRequestV1;
import com.icbc.api.response.MybankEnterprisePayQdcdetailResponseV1;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.service.util.GetStore;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

/**
 * 交易明细查询接口抽象
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * 模块开发人员
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Business code; DetailPacker sends the same literal as the transCode.
        return "QDCDETAIL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细", "DetailImpl_0","ebg-aqap-banks-icbc-ecny", new Object[0]);
    }

    /**
     * 历史明细查询
     * @param rqst 历史明细请求对象
     * @return 历史明细
     */
    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest rqst) {
        // Historical queries share the paging loop below, and the caller's date range decides what
        // is returned.
        return detail(rqst);
    }

    /**
     * 查询明细
     * @param rqst 明细请求对象
     * @return 明细
     */
    @Override
    public EBBankDetailResponse detail(BankDetailRequest rqst) {
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/qdcdetail/V1";
        DefaultIcbcClient client = GetStore.getClient();
        // DetailPage holds no state; the current tag lives in the local pageTag.
        DetailPage page = new DetailPage();
        String pageTag = page.getFirstPageTag();

        List<DetailInfo> detailList = new ArrayList(16);

        MybankEnterprisePayQdcdetailResponseV1 response = null;
        try {
            // A do-while loop is needed because the starting tag is empty, which isLastPage treats
            // as last; the first page is still requested once.
            do {
                // Each page gets its own sequence number and timestamp from the packer, and
                // carries the current tag.
                MybankEnterprisePayQdcdetailRequestV1.MybankEnterprisePayQdcdetailRequestBizV1 bizContent = DetailPacker.packer(rqst, pageTag);
                MybankEnterprisePayQdcdetailRequestV1 request = new MybankEnterprisePayQdcdetailRequestV1();
                request.setServiceUrl(BASE_URL + URI);
                request.setBizContent(bizContent);
                logger.info("明细查询银行请求参数:\n" + JSONObject.fromObject(request).toString());
                response = client.execute(request);
                logger.info("明细查询银行返回参数:\n" + JSONObject.fromObject(response).toString());
                // The parser throws on an unsuccessful response, so the loop leaves through the
                // catch before getNextPageTag ever sees a failed page.
                detailList.addAll(DetailParser.parse(rqst, response));
                // A response whose nextTag is non-empty triggers another request with that tag; an
                // empty or null nextTag ends the loop after the current page.
                pageTag = page.getNextPageTag(response, pageTag);
            } while (!page.isLastPage(pageTag));
            return new EBBankDetailResponse(detailList);
        }catch (Exception e){
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }
    





    /**
     * 封装交易明细查询报文请求体
     * @param bankDetailRequest 交易明细请求信息
     * @return 交易明细查询报文请求字符串
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        // Returns null; request bodies are built by DetailPacker.
        return null;
    }

    /**
     * 解析银行返回交易明细响应报文
     * @param bankDetailRequest 交易明细请求信息
     * @param s 交易明细银行返回响应报文
     * @return 银行交易明细响应信息
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String s) {
        // Returns null; responses are parsed by DetailParser.
        return null;
    }
}
