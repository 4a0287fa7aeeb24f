/*
 * Holds the values of one customer entry: an id, a name, a region name, a head photo string, a
 * numeric principal and that principal's name. Each has a getter and setter, and the class has no
 * other logic.
 */
package net.quarora.crm.data.model;

public class CanTransferCustDetail {

    private String xwcustid;
    private String xwcustname;
    private String xwregionname;
    private String xwheadphoto;
    /**
     * Unlike the string ids, this is an int, so an unset value reads as 0 rather than null.
     */
    private int xwprincipal;
    private String xwprincipalname;

    public String getXwcustid() {
        return xwcustid;
    }

    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    public String getXwcustname() {
        return xwcustname;
    }

    public void setXwcustname(String xwcustname) {
        this.xwcustname = xwcustname;
    }

    public String getXwregionname() {
        return xwregionname;
    }

    public void setXwregionname(String xwregionname) {
        this.xwregionname = xwregionname;
    }

    public String getXwheadphoto() {
        return xwheadphoto;
    }

    public void setXwheadphoto(String xwheadphoto) {
        this.xwheadphoto = xwheadphoto;
    }

    public int getXwprincipal() {
        return xwprincipal;
    }

    public void setXwprincipal(int xwprincipal) {
        this.xwprincipal = xwprincipal;
    }

    public String getXwprincipalname() {
        return xwprincipalname;
    }

    public void setXwprincipalname(String xwprincipalname) {
        this.xwprincipalname = xwprincipalname;
    }
}
