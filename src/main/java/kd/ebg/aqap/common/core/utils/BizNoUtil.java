/*
 * Joins an id and a message into one business number with a separator, "_KD_" by default, and
 * splits such numbers back apart. getId and getMsg cut at the first occurrence of the separator;
 * getId also accepts a bare "KD_"-prefixed id, and the NullAsBlank variants turn a null or empty
 * result into "". The class keeps no state.
 */
package kd.ebg.aqap.common.core.utils;

import kd.ebg.egf.common.utils.string.StringUtils;

public class BizNoUtil {
	
	public final static String EB_SEP = "_KD_";
	public final static String PREFIX = "KD_";
	public final static String PREFIX2 = "KD";

	public BizNoUtil() {
	}

    /**
     * For example cont("123", "abc") gives "123_KD_abc", which getId and getMsg split back into
     * "123" and "abc".
     */
    public static String cont(String id, String srcMsg) {
        return cont(id, EB_SEP,srcMsg);
    }

    public static String cont(String id, String sep, String srcMsg) {
        return id + sep + srcMsg;
    }

    public static String prefix_cont(String id) {
        return PREFIX + id;
    }

    public static String prefixNew_cont(String id) {
        return PREFIX2 + id;
    }


    /**
     * 从品目的biz_id中获取ledger id
     *
     * @param msg
     * @return String
     */
    public static String getId(String msg) {
        return getId(EB_SEP, msg);
    }


    /**
     * 从品目的biz_id中获取ledger id
     *
     * @param msg
     * @return String
     */
    public static String getId(String sep, String msg) {
        if (StringUtils.isEmpty(msg)) {
            return null;
        }
        int preIndex=msg.indexOf(PREFIX);
        int index = msg.indexOf(sep);
        // The separator must sit after position 0: "_KD_abc" has index 0, matches neither branch
        // and returns null.
        if (index > 0) {
            return msg.substring(0, index);
        }
        else if(index==-1&&preIndex>-1){
            // With no separator, the text after the first "KD_" is the id, so "KD_456" gives
            // "456"; a string with neither gives null.
            return msg.substring(preIndex+PREFIX.length());
        }
        return null;
    }

	/**
	 * 从品目的biz_id中获取ledger id, null会转成空字符创
	 * 
	 * @param msg
	 * @return
	 */
	public static String getIdNullAsBlank(String msg) {
		return getIdNullAsBlank(EB_SEP, msg);
	}
	
	/**
	 * 从品目的biz_id中获取ledger id, null会转成空字符创
	 * 
	 * @param msg
	 * @return
	 */
	public static String getIdNullAsBlank(String sep, String msg) {
		String id = getId(sep, msg);
		if (StringUtils.isEmpty(id)) {
			id = "";
		}
		return id;
	}

    /**
     * 从品目的biz_id中获取Msg
     *
     * @param msg
     * @return String
     */
    public static String getMsg(String msg) {
        return getMsg(EB_SEP, msg);
    }

    /**
     * 从品目的biz_id中获取Msg
     *
     * @param msg
     * @return String
     */
    public static String getMsgNullAsBlank(String msg) {
        String retMsg = getMsg(EB_SEP,msg);
        if (StringUtils.isEmpty(retMsg)) {
            retMsg = "";
        }
        return retMsg;
    }

    /**
     * 从品目的biz_id中获取Msg,为"",如果没有Msg
     *
     * @param msg
     * @return String
     */
    public static String getMsgNullAsBlank(String sep, String msg) {
        String retMsg = getMsg(sep, msg);
        if (StringUtils.isEmpty(retMsg)) {
            retMsg = "";
        }
        return retMsg;
    }

    /**
     * 从品目的biz_id中获取Msg
     *
     * @param msg
     * @return String
     */
    public static String getMsg(String sep, String msg) {
        if (StringUtils.isEmpty(msg)) {
            return null;
        }
        int sepIndex = msg.indexOf(sep);
        // Only the first separator splits, so "a_KD_b_KD_c" gives "b_KD_c"; with no separator, or
        // one at position 0, the whole input comes back.
        if (sepIndex > 0) {
            return msg.substring(sepIndex+sep.length());
        }

        return msg;
    }




}
