/*
 * Fetches account transaction details from the bank's QHISD open API, paging until the bank stops
 * returning a continuation tag. Each page is built by DetailPacker with the current tag and
 * executed through the shared client from GetStore. DetailParser turns each page into DetailInfo
 * records, and DetailPage picks the next tag from the response. Records from all pages are
 * gathered into one response, and history queries follow the same path as current ones.
 */
package kd.ebg.aqap.banks.icbc.opa.service.detail;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseTradeQhisdRequestV1;
import com.icbc.api.response.MybankEnterpriseTradeQhisdResponseV1;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same code that DetailPacker writes into the request's transCode field.
        return "QHISD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细","DetailImpl_0","ebg-aqap-banks-icbc-opa");
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest rqst) {
        // History queries have no separate request shape here; they run the same paged loop as
        // detail.
        return detail(rqst);
    }

    @Override
    public EBBankDetailResponse detail(BankDetailRequest rqst) {
        final String BASE_URL = GetStore.getBaseUrl();
        final String URI = "mybank/enterprise/trade/qhisd/V1";

        DefaultIcbcClient client = GetStore.getClient();
        DetailPage page = new DetailPage();
        String pageTag = page.getFirstPageTag();
        List<DetailInfo> detailList = new ArrayList<>(16);
        try {
            // A failed bank response makes DetailParser.parse throw before the next tag is read,
            // so the loop does not continue after an error; the catch below wraps that exception.
            do{
                MybankEnterpriseTradeQhisdRequestV1.MybankEnterpriseTradeQhisdRequestBizV1 bizContent = DetailPacker.packer(rqst, pageTag);
                MybankEnterpriseTradeQhisdRequestV1 request = new MybankEnterpriseTradeQhisdRequestV1();
                request.setServiceUrl(BASE_URL + URI);
                request.setBizContent(bizContent);
                logger.info("明细查询银行请求参数:\n"+ JSONObject.fromObject(request).toString());
                MybankEnterpriseTradeQhisdResponseV1 response = client.execute(request);
                logger.info("明细查询银行返回参数:\n"+ JSONObject.fromObject(response).toString());
                detailList.addAll(DetailParser.parse(rqst, response));
                // An empty tag ends the loop, and DetailPage also returns an empty tag for an
                // unsuccessful response.
                pageTag = page.getNextPageTag(response, pageTag);
            }while (!page.isLastPage(pageTag));
            return new EBBankDetailResponse(detailList);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseJSON) {
        return null;
    }
}
