/*
 * Serves transaction-detail queries (biz code 200110) for both current and historical detail by
 * delegation. pack builds the request message through HisDetailPacker, and parse turns the bank
 * reply into DetailInfo records through HisDetailParser, then wraps them in an
 * EBBankDetailResponse.
 */
package kd.ebg.aqap.banks.jshb.dc.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public String getDeveloper() {
        return "ZhaoLei";
    }

    @Override
    public String getBizCode() {
        return "200110";
    }
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细", "DetailImpl_0",
                "ebg-aqap-banks-jshb-dc", new Object[0]);
    }

    /**
     * A new packer is made on each call, and a new parser in parse below, so no state carries over
     * between requests.
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        HisDetailPacker packer = new HisDetailPacker();
        return packer.pack(bankDetailRequest);
    }
    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        HisDetailParser parser = new HisDetailParser();
        return new EBBankDetailResponse(parser.detailParser(bankDetailRequest, rspStr));
    }
}
