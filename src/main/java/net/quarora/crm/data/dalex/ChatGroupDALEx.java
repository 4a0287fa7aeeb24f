package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 聊天群组：讨论组（类型1）、自建群组和部门群（类型2），成员为逗号分隔的用户编号
 */
public class ChatGroupDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String XWGROUPID = "xwgroupid";
	public static final String XWGROUPNAME = "xwgroupName";
	public static final String GROUPTYPE = "grouptype";
	public static final String ISEXIT = "isexit";

	/** 群组id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String xwgroupid;

	/** 群组名称 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwgroupName;

	/** 类型：1讨论组，2部门群，其它为自建群组 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int grouptype;

	/** 创建人 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwcreateby;

	/** 群成员，逗号分隔的用户编号 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String groupmembers;

	/** 是否接收消息：1接收，0屏蔽 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isreceive = 1;

	/** 是否已退出：1已退出 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isexit;

	public static ChatGroupDALEx get() {
		return SqliteDao.getDao(ChatGroupDALEx.class);
	}

	/**
	 * 保存群组：存在则更新，否则插入
	 */
	public void save(ChatGroupDALEx group) {
		save(new ChatGroupDALEx[]{group});
	}

	public void save(final ChatGroupDALEx[] groups) {
		if (groups == null) {
			return;
		}
		operatorWithTransaction(new OnTransactionListener() {
			@Override
			public boolean onTransaction(EtionDB db) {
				for (ChatGroupDALEx group : groups) {
					ContentValues values = group.tranform2Values();
					if (isExist(XWGROUPID, group.getXwgroupid())) {
						db.update(TABLE_NAME, values, XWGROUPID + "=?", new String[]{group.getXwgroupid()});
					} else {
						db.save(TABLE_NAME, values);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Returns null when no group has this id.
	 */
	public ChatGroupDALEx queryById(String groupid) {
		return findOne("select * from " + TABLE_NAME + " where " + XWGROUPID + "=?", new String[]{groupid});
	}

	public boolean isGroupExsit(String groupid) {
		return isExist(XWGROUPID, groupid);
	}

	public void deleteGroupById(String groupid) {
		try {
			getDB().delete(TABLE_NAME, XWGROUPID + "=?", new String[]{groupid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 我的群组（未退出的），部门群在前，再按名称
	 */
	public List<ChatGroupDALEx> queryAllGroup() {
		return findList("select * from " + TABLE_NAME + " where " + ISEXIT + "<>1 order by " + GROUPTYPE + "=2 desc, "
				+ XWGROUPNAME, null);
	}

	/**
	 * 按名称搜索我的群组
	 */
	public List<ChatGroupDALEx> queryAllGroup(String search) {
		String like = "%" + (search == null ? "" : search.trim()) + "%";
		return findList("select * from " + TABLE_NAME + " where " + ISEXIT + "<>1 and " + XWGROUPNAME + " like ? order by "
				+ GROUPTYPE + "=2 desc, " + XWGROUPNAME, new String[]{like});
	}

	/**
	 * 群成员的用户编号；没有成员时为空数组
	 */
	public String[] getGroupmembersArray() {
		if (TextUtils.isEmpty(groupmembers)) {
			return new String[0];
		}
		List<String> members = new ArrayList<String>();
		for (String member : groupmembers.split(",")) {
			if (member.trim().length() != 0) {
				members.add(member.trim());
			}
		}
		return members.toArray(new String[members.size()]);
	}

	/**
	 * 本地通讯录中的群成员
	 */
	public List<ContactDALEx> queryMembers() {
		return ContactDALEx.get().queryByUsernumbers(getGroupmembersArray());
	}

	/**
	 * 前4个群成员，用于群组头像
	 */
	public List<ContactDALEx> query4Members() {
		String[] members = getGroupmembersArray();
		return ContactDALEx.get().queryByUsernumbers(Arrays.copyOf(members, Math.min(4, members.length)));
	}

	public String getXwgroupid() {
		return xwgroupid;
	}

	public void setXwgroupid(String xwgroupid) {
		this.xwgroupid = xwgroupid;
	}

	public String getXwgroupName() {
		return xwgroupName;
	}

	public void setXwgroupName(String xwgroupName) {
		this.xwgroupName = xwgroupName;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public int getXwcreateby() {
		return xwcreateby;
	}

	public void setXwcreateby(int xwcreateby) {
		this.xwcreateby = xwcreateby;
	}

	public String getGroupmembers() {
		return groupmembers;
	}

	public void setGroupmembers(String groupmembers) {
		this.groupmembers = groupmembers;
	}

	public int getIsreceive() {
		return isreceive;
	}

	public void setIsreceive(int isreceive) {
		this.isreceive = isreceive;
	}

	public int getIsexit() {
		return isexit;
	}

	public void setIsexit(int isexit) {
		this.isexit = isexit;
	}
}
