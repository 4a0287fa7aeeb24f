/*
 * Holds user profile and enterprise details in public fields; none carry DatabaseField
 * annotations, and the class adds no methods of its own.
 */
package net.quarora.crm.data.dalex.basedata;

import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class MyInfo extends SqliteBaseDALEx{
    private static final long serialVersionUID = 1L;
    public String username;
    public String mobilephone;
    public String departmentname;
    public String positionjob;
    public int usernumber;
    public String enterprisename;
    public String logourl;
    public int enterpriseid;
}
