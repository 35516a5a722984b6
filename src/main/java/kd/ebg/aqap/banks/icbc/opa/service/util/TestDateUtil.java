/*
 * Supplies the date used when signing: the bank parameter signDate4Test if it is set, otherwise
 * today's date formatted as yyyyMMdd.
 */
package kd.ebg.aqap.banks.icbc.opa.service.util;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TestDateUtil {
    public static String getDate() {
        String signDate4Test= RequestContextUtils.getBankParameterValue("signDate4Test");
        if(StringUtils.isEmpty(signDate4Test)){
            return  DateTimeUtils.format(new Date(),"yyyyMMdd");
        }else {
            return  signDate4Test;
        }
    }
}
