// Stand-in for the EBG framework's (kd.ebg.egf) web-API service request (the posted params map).
package kd.ebg.egf.common.entity.service;

public class EBServiceRequest extends EBBaseRequest {
}
