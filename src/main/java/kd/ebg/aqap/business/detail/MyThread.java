/*
 * Thread that runs one bank detail query for a single account and day, handing its account, date,
 * custom id and request to a new DetailMethod when started.
 */
package kd.ebg.aqap.business.detail;

import java.time.LocalDate;

import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

class MyThread extends Thread {

    private BankAcnt bankAcnt;
    private LocalDate queryDate;
    private String customId;
    private DetailRequest detailRequest;

    public MyThread(BankAcnt bankAcnt, LocalDate queryDate, String customId, DetailRequest detailRequest) {
        this.bankAcnt = bankAcnt;
        this.queryDate = queryDate;
        this.customId = customId;
        this.detailRequest = detailRequest;
    }

    @Override
    public void run() {
        DetailMethod detailMethod = new DetailMethod();
        // The same date is passed as both start and end, so the query covers one day.
        detailMethod.queryFromBank(bankAcnt, queryDate, queryDate, detailRequest, customId);
    }
}
