// Stand-in for the request base of ICBC's open-platform SDK (com.icbc.api, not on Maven Central): the API's address
// (serviceUrl), its business content bean, and the response bean DefaultIcbcClient.execute fills from the answer.
package com.icbc.api;

public abstract class IcbcRequest<B, T extends IcbcResponse> {

    private final Class<T> responseClass;
    private String serviceUrl;
    private B bizContent;

    protected IcbcRequest(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    Class<T> responseClass() {
        return responseClass;
    }

    public String getServiceUrl() { return serviceUrl; }
    public void setServiceUrl(String serviceUrl) { this.serviceUrl = serviceUrl; }
    public B getBizContent() { return bizContent; }
    public void setBizContent(B bizContent) { this.bizContent = bizContent; }
}
