/*
 * Keeps plugin version records in a local SQLite table, and each instance serves as both a row
 * bean and the access object for that table. Writes run inside operatorWithTransaction callbacks.
 * They either upsert by the primary key pluginversionid or set status to 0 for every version that
 * shares an orginpluginid. Reads go through queryByCursor, whose onResult callback fills beans
 * from the cursor; the id and family lookups also attach the related PluginEntityDALEx list
 * through setEntity. Single-bean lookups detect that no row was found by an empty pluginversionid
 * afterwards, and getTheNewPlugin picks the highest version from a list already in memory.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class PluginDALEx extends SqliteBaseDALEx {
    /**
     * Primary key. getPrimaryKey() supplies its column in the update, select and delete
     * where-clauses, and an empty value after a lookup is taken to mean no row was found.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String pluginversionid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String pluginname;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String pluginpkg;
    
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int plugintype;
    
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String mobphoto;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String webphoto;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String visualrules;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String orginpluginid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String workflowid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String permission;

    private static final long serialVersionUID = 1L;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String publishtime;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String updatetime;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String descript;
    /**
     * Filtered as 1 by queryByOrignPluginid and set to 0 by updatePluginStatusDisable.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int status;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int updateby;
    /**
     * Compared by getTheNewPlugin and used for the descending sort in queryFirstByOrignPluginid.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int version;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String message;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String logo;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String funcitemcode;

    /**
     * Not a column. queryById and queryByOrignPluginid fill it from PluginEntityDALEx.
     */
    private List<PluginEntityDALEx> entity;

    /**
     * Builds a new instance on every call and has it create its table before it is returned. A
     * creation error is printed and the instance is still returned.
     */
    public static PluginDALEx get() {
        EtionDB db = PluginDALEx.getDB();
        PluginDALEx bean = new PluginDALEx();
        try {
            bean.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Upserts one bean: it updates the row with this pluginversionid when isExist finds that key,
     * and inserts otherwise.
     */
    public void save(final PluginDALEx bean) {
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(EtionDB db) {
                ContentValues values = bean.tranform2Values();
                if (isExist(bean.getPluginversionid())) {
                    db.update(TABLE_NAME, values, getPrimaryKey() + "=?",
                            new String[] { bean.getPluginversionid() });
                } else {
                    db.save(TABLE_NAME, values);
                }

                return true;
            }
        });
    }
    
    /**
     * Sets status to 0 on every row whose orginpluginid is among the given ids, using a single
     * UPDATE statement. A null or empty array does nothing.
     */
    public void updatePluginStatusDisable(final String[] ids) {
    	try {
            if(ids != null && ids.length != 0) {
            	// The array is rewritten in place, so the caller's ids are changed and passing the
            	// same array again quotes them twice. Example: {"p1", "o'k"} becomes {"'p1'",
            	// "'o''k'"}, and the clause reads in ('p1','o''k'). String.valueOf turns a null
            	// element into the text null before it is quoted.
            	for(int i = 0; i < ids.length; i++){
            		// quote each id as an SQL literal, doubling embedded quotes
            		ids[i] = "'" + String.valueOf(ids[i]).replace("'", "''") + "'";
            	}
            	
            	 operatorWithTransaction(new OnTransactionListener() {
                     @Override
                     public boolean onTransaction(EtionDB db) {
                    	 // The ids are joined into the SQL text instead of being bound as
                    	 // parameters, which is why each was quoted above.
                    	 String sql = "UPDATE " + TABLE_NAME + " SET status = 0 WHERE orginpluginid in (" + TextUtils.join(",", ids) + ") ";
                         db.execSQL(sql);
                         return true;
                     }
                 });
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Batch form of save: all elements are upserted inside a single operatorWithTransaction call,
     * and null or empty input skips the transaction.
     */
    public void save(final PluginDALEx[] list) {
    	if(list != null && list.length != 0) {
    		operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                	for(PluginDALEx data : list) {
                		ContentValues values = data.tranform2Values();
                        if (isExist(data.getPluginversionid())) {
                            db.update(TABLE_NAME, values, getPrimaryKey() + "=?",
                                    new String[] { data.getPluginversionid() });
                        } else {
                            db.save(TABLE_NAME, values);
                        }
                	}
                    return true;
                }
            });
    	}
    }

    /**
     * Fills one pre-made bean from the matching row and attaches the entities looked up by that
     * row's orginpluginid. onException does nothing, so when no row is read the bean keeps an
     * empty pluginversionid and null is returned.
     */
    public PluginDALEx queryById(final String pluginversionid) {
    	final PluginDALEx bean =new PluginDALEx();
    	String sql = "select * from " + TABLE_NAME + "  where " + getPrimaryKey()
                + "=? ";
        String[] selectionArgs = new String[] { pluginversionid };
        queryByCursor(sql, selectionArgs, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) { 
                bean.setAnnotationField(cursor);
                bean.setEntity(PluginEntityDALEx.get().queryByOrginpluginId(
                		bean.getOrginpluginid()));
            }

            @Override
            public void onException(Exception e) {
            }
        });
        if(TextUtils.isEmpty(bean.getPluginversionid())) {
        	return null;
        }
        return bean;
    }

    /**
     * Deletes directly, without a transaction wrapper. Errors are printed and not passed on.
     */
    @Override
    public void deleteById(String pluginversionid) {
        EtionDB db = null;
        try {
            db = getDB();
            db.delete(TABLE_NAME, getPrimaryKey() + "=?", new String[] { pluginversionid });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only versions with status 1 for one orginpluginid, each with its entities attached,
     * or an empty list when none match.
     */
    public List<PluginDALEx> queryByOrignPluginid(final String orginpluginid) {
        final List<PluginDALEx> list = new ArrayList<PluginDALEx>();
        String sql = "select * from " + TABLE_NAME
                + "  where orginpluginid =? and status = 1";
        String[] selectionArgs = new String[] { orginpluginid };
        queryByCursor(sql, selectionArgs, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {				
            	// The do-while reads the current row before moving on, so it needs onResult to
            	// receive the cursor already positioned on the first row.
            	do {
                    PluginDALEx bean = new PluginDALEx();
                    bean.setAnnotationField(cursor);
                    // Entities for each row are looked up with that row's pluginversionid.
                    bean.setEntity(PluginEntityDALEx.get().queryByOrginpluginId(
    						bean.getPluginversionid()));
                    list.add(bean);
                } while (cursor.moveToNext());
            }

            @Override
            public void onException(Exception e) {
            }
        });
        
        return list;
    }

    // 利用orginpluginid寻找最新的Plugin
    public PluginDALEx queryFirstByOrignPluginid(final String orginpluginid) {
        // Rows are sorted by version descending and status is not filtered, so a disabled version
        // can come back. setAnnotationField reads whichever row the cursor is on when onResult
        // runs, which is the highest version when that is the first row.
        final PluginDALEx bean = new PluginDALEx();
        String sql = "select * from " + TABLE_NAME + "  where orginpluginid =? "
                + "order by version desc";
        String[] selectionArgs = new String[] { orginpluginid };
        queryByCursor(sql, selectionArgs, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                bean.setAnnotationField(cursor);
            }

            @Override
            public void onException(Exception e) {
            }
        });
        // An empty pluginversionid means onResult never filled the bean, so null is returned.
        if(TextUtils.isEmpty(bean.getPluginversionid())) {
        	return null;
        }
        return bean;
    }

    // get set

    public String getPluginname() {
        return pluginname;
    }

    public void setPluginname(String pluginname) {
        this.pluginname = pluginname;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpdateby() {
        return updateby;
    }

    public void setUpdateby(int updateby) {
        this.updateby = updateby;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFuncitemcode() {
        return funcitemcode;
    }

    public void setFuncitemcode(String funcitemcode) {
        this.funcitemcode = funcitemcode;
    }

    public String getVisualrules() {
        return visualrules;
    }

    public void setVisualrules(String visualrules) {
        this.visualrules = visualrules;
    }

    public String getOrginpluginid() {
        return orginpluginid;
    }

    public void setOrginpluginid(String orginpluginid) {
        this.orginpluginid = orginpluginid;
    }

    public String getWorkflowid() {
        return workflowid;
    }

    public void setWorkflowid(String workflowid) {
        this.workflowid = workflowid;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<PluginEntityDALEx> getEntity() {
        return entity;
    }

    public void setEntity(List<PluginEntityDALEx> entity) {
        this.entity = entity;
    }

    public String getPluginversionid() {
        return pluginversionid;
    }

    public void setPluginversionid(String pluginversionid) {
        this.pluginversionid = pluginversionid;
    }

    // 從pulginlist 中得到最新的 plugindalex
    public static PluginDALEx getTheNewPlugin(List<PluginDALEx> pluginlist) {
        // Because of >=, ties go to the later element: versions [2, 3, 3] return the third plugin.
        // Since the scan starts at 0, an empty list or one whose versions are all negative returns
        // null, and a null list throws NullPointerException.
        PluginDALEx plugin = null;
        int version = 0;
        for (PluginDALEx interim : pluginlist) {
            if (interim.getVersion() >= version) {
                version = interim.getVersion();
                plugin = interim;
            }
        }
        return plugin;
    }
    
    

    public String getPluginpkg() {
		return pluginpkg;
	}

	public void setPluginpkg(String pluginpkg) {
		this.pluginpkg = pluginpkg;
	}

	public String getWebphoto() {
		return webphoto;
	}

	public void setWebphoto(String webphoto) {
		this.webphoto = webphoto;
	}

	public String getMobphoto() {
		return mobphoto;
	}

	public void setMobphoto(String mobphoto) {
		this.mobphoto = mobphoto;
	}

	public int getPlugintype() {
		return plugintype;
	}

	public void setPlugintype(int plugintype) {
		this.plugintype = plugintype;
	}
    
}
