/*
 * Removes every newline character from a message and URL-encodes the rest in GBK. Spaces become
 * plus signs, non-ASCII characters become percent-encoded GBK bytes, and carriage returns are
 * kept.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class BOSH_URLEncode {
    public static String encode( String msg ) {
        String str=null;
        while(-1 != msg.indexOf("\n"))
            msg = msg.replaceFirst("\n","");
        try{
            str = URLEncoder
                    .encode(msg,"GBK");
        } catch (UnsupportedEncodingException ex){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("URLencode异常", "BOSH_URLEncode_0", "ebg-aqap-banks-bosh-dc", new Object[0]), ex);
        }
        return str;
    }
}
