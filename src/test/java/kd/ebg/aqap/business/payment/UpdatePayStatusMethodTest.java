/*
 * Runs UpdatePayStatusMethod against payments stored in batch B1 and checks which manual status
 * changes it applies and how it answers each detail. An UNKNOWN payment moves to SUCCESS, while a
 * SUBMITTING payment and one that is already SUCCESS keep their status and are answered BANK_FAIL.
 * A target other than SUCCESS or FAIL, and a batch with no stored payment, are refused with
 * exceptions. The store is cleared after each test.
 */
package kd.ebg.aqap.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.ORM;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusBody;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusDetail;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;

import org.junit.After;
import org.junit.Test;

public class UpdatePayStatusMethodTest {

    @After
    public void clearStore() {
        ORM.clear();
    }

    /**
     * Saves one payment of 10.00 with the given state and a SYSTEM update operation, so a later
     * MANUAL value shows that the method made the change.
     */
    private static void storePayment(String detailSeqID, PaymentState state) {
        PaymentInfo info = new PaymentInfo();
        info.setBatchSeqID("B1");
        info.setDetailSeqID(detailSeqID);
        info.setAmount(new BigDecimal("10.00"));
        info.setStatus(state.getId());
        info.setStatusMsg(state.getCnName());
        info.setUpdateOperation(UpdateOpState.SYSTEM.getId());
        List<PaymentInfo> infos = new ArrayList<>();
        infos.add(info);
        PaymentInfoService.getInstance().save(infos);
    }

    private static PayStatusDetail change(String detailSeqID, int to) {
        PayStatusDetail detail = new PayStatusDetail();
        detail.setBatchSeqID("B1");
        detail.setDetailSeqID(detailSeqID);
        detail.setModifyStatus(to);
        detail.setUpdateReason("confirmed with the bank");
        detail.setOperator("admin");
        return detail;
    }

    /**
     * Wraps the details in a request with a blank header and a matching total count, and returns
     * the answered details in request order, which is how the assertions index them.
     */
    private static List<PayStatusDetail> update(PayStatusDetail... details) {
        PayStatusBody body = new PayStatusBody();
        body.setDetails(Arrays.asList(details));
        body.setTotalCount(details.length);
        PayStatusRequest request = new PayStatusRequest();
        request.setHeader(new EBHeader());
        request.setBody(body);
        return new UpdatePayStatusMethod().executeClientRequest(request, new EBContext()).getBody().getDetails();
    }

    @Test
    public void onlyUnknownSuccessOrFailPaymentsChange() {
        storePayment("D1", PaymentState.UNKNOWN);
        storePayment("D2", PaymentState.SUBMITTING);
        List<PayStatusDetail> answer = update(change("D1", PaymentState.SUCCESS.getId()), change("D2", PaymentState.FAIL.getId()));

        assertEquals("BANK_SUCCESS", answer.get(0).getUpdateStatus());
        PaymentInfo changed = PaymentInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("B1", "D1").get(0);
        assertEquals(PaymentState.SUCCESS.getId(), (int) changed.getStatus());
        assertEquals(UpdateOpState.MANUAL.getId(), changed.getUpdateOperation());

        assertEquals("BANK_FAIL", answer.get(1).getUpdateStatus());
        assertEquals(PaymentState.SUBMITTING.getId(), PaymentInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("B1", "D2").get(0).getStatus().intValue());

        // D1 is SUCCESS by now, so a second change to FAIL is answered BANK_FAIL and leaves it
        // SUCCESS.
        assertEquals("BANK_FAIL", update(change("D1", PaymentState.FAIL.getId())).get(0).getUpdateStatus());
        assertEquals(PaymentState.SUCCESS.getId(), PaymentInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("B1", "D1").get(0).getStatus().intValue());
    }

    @Test
    public void aTargetOtherThanSuccessOrFailOrAnUnknownBatchIsRefused() {
        storePayment("D1", PaymentState.UNKNOWN);
        try {
            update(change("D1", PaymentState.UNKNOWN.getId()));
            fail("accepted UNKNOWN as a target");
        } catch (IllegalArgumentException e) {
            assertEquals("修改状态枚举有误", e.getMessage());
        }
        PayStatusDetail other = change("D1", PaymentState.FAIL.getId());
        // Batch B9 has no stored payment, so the update fails with IllegalStateException; the test
        // only requires the message to be non-empty.
        other.setBatchSeqID("B9");
        try {
            update(other);
            fail("accepted an unknown batch");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().length() > 0);
        }
    }
}
