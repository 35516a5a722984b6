// Stand-in for the EBG framework's (kd.ebg.egf) view of the current bank login's parameters.
package kd.ebg.egf.common.framework.conf;

public interface IParameter {

    String getBankParameter(String key);
}
