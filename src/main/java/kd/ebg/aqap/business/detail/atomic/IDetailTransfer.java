/*
 * Message contract for detail queries: pack writes the bank request text, and parse turns the
 * reply into detail records. Banks may also override the history batch size.
 */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

public interface IDetailTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankDetailRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankDetailResponse parse(BankDetailRequest request, String response);

    /**
     * 历史明细批处理条数，0 表示不分批
     */
    default int getBatchSize4HistoryDetail() {
        return 0;
    }
}
