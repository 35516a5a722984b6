/*
 * Picks the payment-purpose code for an outgoing payment. It chooses a default by payee type, then
 * asks the keyword service to resolve the payment's explanation for the current customer ID.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.utils;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

public class OCBCUseConvertorUtil {

    public static Map<String, String> companyMap = new HashMap<>(16);

    public static Map<String, String> individualMap = new HashMap<>(16);

    public static String convert(PaymentInfo paymentInfo) {
        String explanation = paymentInfo.getExplanation();
        String interfaceName;
        String use;
        // Individual payees use the srv012_individual interface with default 201. Other payees use
        // srv012_company with default 102.
        if (paymentInfo.is2Individual()) {
            interfaceName = "srv012_individual";
            use = "201";
        } else {
            interfaceName = "srv012_company";
            use = "102";
        }
        String bankcode = EBContext.getContext().getCustomID();
        String hardBankCode = "OCBC_DC";

        // The default is passed in with the explanation, and the service's result replaces it.
        use = UseKeyWordService.getUseByKey(bankcode, explanation, interfaceName, use, hardBankCode);

        return use;
    }
}
