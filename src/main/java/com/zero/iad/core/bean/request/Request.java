/*
 * Top-level request body that app, device, the imp slots, regs and ext plug into. Only imp has a
 * getter, so code building the request can reach the slots again after setting them. test is
 * written as-is and is 0 unless set.
 */
package com.zero.iad.core.bean.request;

import java.util.List;

/**
 * The body of an ad request (OpenRTB-like), written as JSON by field name.
 */
public class Request {

    private String id;
    private int test;
    private AppBean app;
    private DeviceBean device;
    private List<ImpBean> imp;
    private RegsBean regs;
    private ExtBean ext;

    public void setId(String id) {
        this.id = id;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<ImpBean> getImp() {
        return imp;
    }

    public void setImp(List<ImpBean> imp) {
        this.imp = imp;
    }

    public void setRegs(RegsBean regs) {
        this.regs = regs;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }
}
