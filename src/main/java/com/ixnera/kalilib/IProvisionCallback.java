package com.ixnera.kalilib;

/**
 * Results of a provisioning run, each as a JSON string (see IxneraUtil's handler).
 */
public interface IProvisionCallback {

    /**
     * provision or search result, such as {"mac":...,"devpassword":...} or {"code":1000,...}
     */
    public abstract void success(String json);

    /**
     * error, such as {"code":8000,"msg":"provisionTimeout"}
     */
    public abstract void fail(String json);

}
