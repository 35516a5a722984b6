/*
 * Collects sys key/value pairs in one shared instance and later copies all of them onto a
 * PaymentInfo; the pairs stay until they are cleared.
 */
package kd.ebg.aqap.business.junit;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * paymentInfo 的sys数据
 */
public class InitPaymentUnitTest {

    private static InitPaymentUnitTest instance=new InitPaymentUnitTest();

    public static InitPaymentUnitTest getInstance(){
        return instance;
    }

    private Map<String,String> sysFiledMap=new HashMap<>(16);

    public void addPaymentInfoSysFiled(String key,String value){
        sysFiledMap.put(key,value);
    }

    public void cleanPaymentInfoSysFiled(){
        sysFiledMap.clear();
    }

    /**
     * Copies every stored pair through setSys; a key added twice keeps only its last value, and
     * the map is not cleared afterwards.
     */
    public void updatePaymentInfoSysFiled(PaymentInfo info){
        for(Map.Entry<String,String> entry: sysFiledMap.entrySet()){
            info.setSys(entry.getKey(),entry.getValue());
        }
    }

}
