/*
 * Holds the paging rules for the detail query: start with an empty tag, continue with the tag the
 * bank returns on success, and stop once the tag is empty.
 */
package kd.ebg.aqap.banks.icbc.opa.service.detail;

import com.icbc.api.response.MybankEnterpriseTradeQhisdResponseV1;

import kd.ebg.egf.common.utils.string.StringUtils;

class DetailPage {
    public String getNextPageTag(MybankEnterpriseTradeQhisdResponseV1 response, String pageTag){
        if(response.isSuccess()){
            return response.getNextTag();
        }
        return "";
    }
    public String getFirstPageTag(){
        return "";
    }
    public boolean isLastPage(String pageTag){
        return StringUtils.isEmpty(pageTag);
    }
}
