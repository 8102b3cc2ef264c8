/*
 * Plain holder pairing a list of SetCode entries with an enable flag; the list is stored by
 * reference and the flag defaults to false.
 */
package com.veltanex.spuu.model;

import java.util.List;

public class SetApps {

    private List<SetCode> codeList;

    private boolean enable;


    public List<SetCode> getCodeList() {
        return codeList;
    }

    public void setCodeList(List<SetCode> codeList) {
        this.codeList = codeList;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
