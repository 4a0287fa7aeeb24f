/*
 * Holds a workflow application's form data and turns it into two ordered maps. parseAppData maps
 * fixed Chinese labels to the applied content, value, unit and remark, the linked customer and
 * opportunity names, and the image list. parseAppDataCustId maps the four customer and opportunity
 * id and name fields to their own field names. Both use LinkedHashMap, so keys come out in the
 * order they are put.
 */
package net.quarora.crm.data.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class WorkflowAppData implements IAppDataParser, IAppDataCustidParser {

    private String xwformid;
    private String xwapplycontent;
    private String xwapplyvalue;
    private String xwapplyunit;
    private String xwremark;
    private String[] xwimage;
    /**
     * The ids xwcustid and xwopporid appear only in parseAppDataCustId, while their names appear
     * in both maps.
     */
    private String xwcustid;
    private String xwopporid;
    private String xwcreatetime;
    /**
     * xwcreateby is an int, so a value missing from the data reads as 0.
     */
    private int xwcreateby;
    private String xwcreatename;
    private String xwstepname;
    private String xwcustname;
    private String xwopporname;


    @Override
    public LinkedHashMap<String, String> parseAppData() {
        LinkedHashMap<String, String> appDataMap = new LinkedHashMap<String, String>();

        // These four keys may hold null values, whereas the entries below substitute "" for null.
        appDataMap.put("申请内容", xwapplycontent);
        appDataMap.put("申请数值", xwapplyvalue);
        appDataMap.put("单位", xwapplyunit);
        appDataMap.put("备注", xwremark);

        if (xwcustname != null) {
            appDataMap.put("关联客户", xwcustname);
        } else appDataMap.put("关联客户", "");
        if (xwopporname != null) {
            appDataMap.put("关联商机", xwopporname);
        } else appDataMap.put("关联商机", "");

        // Cleaning rewrites xwimage in place, stripping spaces, double quotes, carriage returns
        // and line feeds from each entry, so repeated calls leave already cleaned entries
        // unchanged.
        if (xwimage != null && xwimage.length > 0) {
            for (int i = 0; i < xwimage.length; i++) {
                xwimage[i] = xwimage[i].replaceAll(" ", "").replaceAll("\"", "").replaceAll("\r", "").replaceAll("\n", "");
            }
            // Entries are joined with commas, so a.png plus a quoted b.png with a leading space
            // become "a.png,b.png".
            appDataMap.put("图片附件", TextUtils.join(",", xwimage));
        } else appDataMap.put("图片附件", "");
        return appDataMap;
    }

    @Override
    public LinkedHashMap<String, String> parseAppDataCustId() {
        // Null values become "", so every key is always present.
        LinkedHashMap<String, String> appDataMap = new LinkedHashMap<String, String>();
        if (xwcustid != null) {
            appDataMap.put("xwcustid", xwcustid);
        } else appDataMap.put("xwcustid", "");
        if (xwcustname != null) {
            appDataMap.put("xwcustname", xwcustname);
        } else appDataMap.put("xwcustname", "");
        if (xwopporid != null) {
            appDataMap.put("xwopporid", xwopporid);
        } else appDataMap.put("xwopporid", "");
        if (xwopporname != null) {
            appDataMap.put("xwopporname", xwopporname);
        } else appDataMap.put("xwopporname", "");
        return appDataMap;
    }


    public String getXwformid() {
        return xwformid;
    }

    public void setXwformid(String xwformid) {
        this.xwformid = xwformid;
    }

    public String getXwapplycontent() {
        return xwapplycontent;
    }

    public void setXwapplycontent(String xwapplycontent) {
        this.xwapplycontent = xwapplycontent;
    }

    public String getXwapplyvalue() {
        return xwapplyvalue;
    }

    public void setXwapplyvalue(String xwapplyvalue) {
        this.xwapplyvalue = xwapplyvalue;
    }

    public String getXwapplyunit() {
        return xwapplyunit;
    }

    public void setXwapplyunit(String xwapplyunit) {
        this.xwapplyunit = xwapplyunit;
    }

    public String getXwremark() {
        return xwremark;
    }

    public void setXwremark(String xwremark) {
        this.xwremark = xwremark;
    }

    /**
     * Returns the array itself, so after parseAppData the caller sees the cleaned entries.
     */
    public String[] getXwimage() {
        return xwimage;
    }

    public void setXwimage(String[] xwimage) {
        this.xwimage = xwimage;
    }

    public String getXwcustid() {
        return xwcustid;
    }

    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    public String getXwopporid() {
        return xwopporid;
    }

    public void setXwopporid(String xwopporid) {
        this.xwopporid = xwopporid;
    }

    public String getXwcreatetime() {
        return xwcreatetime;
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public int getXwcreateby() {
        return xwcreateby;
    }

    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }

    public String getXwcreatename() {
        return xwcreatename;
    }

    public void setXwcreatename(String xwcreatename) {
        this.xwcreatename = xwcreatename;
    }

    public String getXwstepname() {
        return xwstepname;
    }

    public void setXwstepname(String xwstepname) {
        this.xwstepname = xwstepname;
    }

    public String getXwcustname() {
        return xwcustname;
    }

    public void setXwcustname(String xwcustname) {
        this.xwcustname = xwcustname;
    }

    public String getXwopporname() {
        return xwopporname;
    }

    public void setXwopporname(String xwopporname) {
        this.xwopporname = xwopporname;
    }

}
