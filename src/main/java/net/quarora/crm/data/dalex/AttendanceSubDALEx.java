/*
 * Holds one attendance entry together with a row number and a user's number and name, for passing
 * between Android components as a Parcelable. Unlike AttendanceDALEx, it declares no database
 * columns and no queries. Its only logic is the parcel round trip, in which writeToParcel and the
 * protected constructor must handle the same fields in the same order.
 */
package net.quarora.crm.data.dalex;

import android.os.Parcel;
import android.os.Parcelable;

import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class AttendanceSubDALEx extends SqliteBaseDALEx implements Parcelable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Row number as set by the caller; nothing in this class computes it.
	 */
	private int rownum;
	private String xwattendanceid;
	private String xwusernumber;
	private String xwusername;
	private String xwimage;
	private String xwaddress;
	private String xwgps;
	private String xwattendtime;
	/**
	 * Uses the same codes as AttendanceDALEx: Type_Onduty (0) or Type_Offduty (1).
	 */
	private int xwattendtype;
	private String xwremark;

	public static final int Type_Onduty = 0;
	public static final int Type_Offduty = 1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// rownum, xwusernumber and xwusername are written last, after the other fields.
		dest.writeString(this.xwattendanceid);
		dest.writeString(this.xwimage);
		dest.writeString(this.xwaddress);
		dest.writeString(this.xwgps);
		dest.writeString(this.xwattendtime);
		dest.writeInt(this.xwattendtype);
		dest.writeString(this.xwremark);
		// A new field must be written here and read at the same point in the constructor, or every
		// later read takes the wrong value.
		dest.writeInt(this.rownum);
		dest.writeString(this.xwusernumber);
		dest.writeString(this.xwusername);
	}

	public int getRownum() {
		return rownum;
	}

	public void setRownum(int rownum) {
		this.rownum = rownum;
	}

	public String getXwattendanceid() {
		return xwattendanceid;
	}

	public void setXwattendanceid(String xwattendanceid) {
		this.xwattendanceid = xwattendanceid;
	}

	public String getXwusernumber() {
		return xwusernumber;
	}

	public void setXwusernumber(String xwusernumber) {
		this.xwusernumber = xwusernumber;
	}

	public String getXwusername() {
		return xwusername;
	}

	public void setXwusername(String xwusername) {
		this.xwusername = xwusername;
	}

	public String getXwimage() {
		return xwimage;
	}

	public void setXwimage(String xwimage) {
		this.xwimage = xwimage;
	}

	public String getXwaddress() {
		return xwaddress;
	}

	public void setXwaddress(String xwaddress) {
		this.xwaddress = xwaddress;
	}

	public String getXwgps() {
		return xwgps;
	}

	public void setXwgps(String xwgps) {
		this.xwgps = xwgps;
	}

	public String getXwattendtime() {
		return xwattendtime;
	}

	public void setXwattendtime(String xwattendtime) {
		this.xwattendtime = xwattendtime;
	}

	public int getXwattendtype() {
		return xwattendtype;
	}

	public void setXwattendtype(int xwattendtype) {
		this.xwattendtype = xwattendtype;
	}

	public String getXwremark() {
		return xwremark;
	}

	public void setXwremark(String xwremark) {
		this.xwremark = xwremark;
	}

	public AttendanceSubDALEx() {
	}

	/**
	 * Reads in the same order as writeToParcel.
	 */
	protected AttendanceSubDALEx(Parcel in) {
		this.xwattendanceid = in.readString();
		this.xwimage = in.readString();
		this.xwaddress = in.readString();
		this.xwgps = in.readString();
		this.xwattendtime = in.readString();
		this.xwattendtype = in.readInt();
		this.xwremark = in.readString();
		this.rownum = in.readInt();
		this.xwusernumber = in.readString();
		this.xwusername = in.readString();
	}

	/**
	 * Android looks up this public static field by name to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<AttendanceSubDALEx> CREATOR = new Parcelable.Creator<AttendanceSubDALEx>() {
		@Override
		public AttendanceSubDALEx createFromParcel(Parcel source) {
			return new AttendanceSubDALEx(source);
		}

		@Override
		public AttendanceSubDALEx[] newArray(int size) {
			return new AttendanceSubDALEx[size];
		}
	};
}
