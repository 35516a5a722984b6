package kd.ebg.aqap.common.entity.biz.param;

import java.io.Serializable;
import java.util.List;

/**
 * Returns two separate EbgParam lists, one for account configs and one for login configs. Each
 * list is held by reference and stays null if never set, so a reader must handle a missing list as
 * well as an empty one.
 */
public class ParamResponseBody implements Serializable {
    private List<EbgParam> acntConfigs;
    private List<EbgParam> loginConfigs;

    public List<EbgParam> getAcntConfigs() {
        return acntConfigs;
    }

    public void setAcntConfigs(List<EbgParam> acntConfigs) {
        this.acntConfigs = acntConfigs;
    }

    public List<EbgParam> getLoginConfigs() {
        return loginConfigs;
    }

    public void setLoginConfigs(List<EbgParam> loginConfigs) {
        this.loginConfigs = loginConfigs;
    }
}
