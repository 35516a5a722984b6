/*
 * Assigns each payment in a batch its bank implementation class from the route records stored for
 * the batch's bank version. route loads those records, converts each with transFormat into a
 * PayRoute held in a PayRouteCollection, and asks the collection for a match per payment. A match
 * sets the payment's implementation class and, when one can be found, its query class. Payments
 * without a match are passed together to PaymentUtil.preTreatment.
 */
package kd.ebg.aqap.business.payment.route;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PayRouteUtil {
    public static final String ENTITY = "aqap_pay_route_rec";
    /**
     * Columns selected from ENTITY; transFormat reads these same names, so both lists must change
     * together.
     */
    public static final String PROPERTIES =
            "id," + "bank_version" + "," + "sub_biz_type" + "," + "individual" + "," + "use_cn" + "," + "same_bank" + "," + "merge" + "," + "currency" + ","
                    + "single" + "," + "busconf"+","+"accprop"+","+"impl"+","+"source" + "," + "urgent";

    /**
     * Only the first payment's bank version filters the query, so the list is treated as one bank
     * version and must be non-empty, since get(0) throws on an empty list.
     */
    public static void route(List<PaymentInfo> paymentInfos) {
        List<PaymentInfo> nonRoutePaymentInfos = new ArrayList<>(16);
        String bankVersionID = paymentInfos.get(0).getBankVersionID();
        QFilter filter = QFilter.of("bank_version = ?", bankVersionID);

        DynamicObjectCollection dynamicObjects =
                QueryServiceHelper.query(ENTITY, PROPERTIES, filter.toArray());
        PayRouteCollection payRouteCollection = new PayRouteCollection();
        // With no route records for the version, every payment falls through to preTreatment.
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                PayRoute payRoute = transFormat(dynamicObject);
                payRouteCollection.addPayRoute(payRoute);
            }

            for (PaymentInfo paymentInfo : paymentInfos) {
                PayRoute route = payRouteCollection.query(paymentInfo);
                if (route != null) {
                    paymentInfo.setImplClassName(route.getImpl());
                    try {
                        // impl must name an AbstractPayImpl subclass that can be built through its
                        // no-argument constructor. Its defaultQueryClass decides which IQueryPay
                        // the bank bundle is asked for under the payment's own bank version.
                        AbstractPayImpl pay = (AbstractPayImpl)Class.forName(route.getImpl()).newInstance();
                        Class<?> queryPayImplClass = pay.defaultQueryClass();
                        if (Objects.nonNull(queryPayImplClass)) {
                            IQueryPay queryPayImpl = BankBundleManager.getInstance()
                                    .getImplByClassName(paymentInfo.getBankVersionID(), IQueryPay.class, queryPayImplClass.getName());
                            if (queryPayImpl != null) {
                                paymentInfo.setQueryImplClassName(queryPayImpl.getClass().getName());
                            }
                        }
                    }catch (Exception ignored){
                    }
                    // Reached even when the block above threw, so a payment with a match always
                    // keeps its implClassName and skips preTreatment, while queryImplClassName may
                    // stay unset.
                    continue;
                }
                nonRoutePaymentInfos.add(paymentInfo);
            }
        }else{
            nonRoutePaymentInfos.addAll(paymentInfos);
        }
        if (nonRoutePaymentInfos.size() > 0) {
            PaymentUtil.preTreatment(nonRoutePaymentInfos);
        }
    }

    /**
     * Copies one route record into a PayRoute as strings, renaming sub_biz_type to bizType,
     * bank_version to bankVersionID and busconf to busconfig.
     */
    public static PayRoute transFormat(DynamicObject dynamicObject) {
        PayRoute payRoute = new PayRoute();
        payRoute.setId(dynamicObject.getString("id"));
        payRoute.setBankVersionID(dynamicObject.getString("bank_version"));
        payRoute.setBizType(dynamicObject.getString("sub_biz_type"));
        payRoute.setIndividual(dynamicObject.getString("individual"));
        payRoute.setMerge(dynamicObject.getString("merge"));
        payRoute.setSameBank(dynamicObject.getString("same_bank"));
        payRoute.setUseCn(dynamicObject.getString("use_cn"));
        payRoute.setCurrency(dynamicObject.getString("currency"));
        payRoute.setSingle(dynamicObject.getString("single"));
        payRoute.setBusconfig(dynamicObject.getString("busconf"));
        payRoute.setAccprop(dynamicObject.getString("accprop"));
        payRoute.setImpl(dynamicObject.getString("impl"));
        payRoute.setSource(dynamicObject.getString("source"));
        payRoute.setUrgent(dynamicObject.getString("urgent"));
        return payRoute;
    }

}
