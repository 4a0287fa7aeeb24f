/*
 * Stores the set of disabled function names as a one-column table and derives a user role from
 * such a set. The string constants are the names kept in the func column. save replaces the
 * table's contents with a string array, queryAllDisable reads them back as an array, and
 * Role.match maps an array to one of four roles. get() tries to create the table before handing
 * out an instance, so the queries can find it.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class DisablefuncDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;
    public static final String FUNC = "func";

    //Manage
    public static String MySubOppor = "MySubOppor";
    public static String AllCust = "AllCust";
    public static String MySubCust = "MySubCust";
    public static String Supervisor = "Supervisor";
    public static String TransferOppor = "TransferOppor";
    public static String ContactPrivate = "ContactPrivate";
    public static String TransferCust = "TransferCust";
    public static String CustAddReceivedPayment = "CustAddReceivedPayment";
    public static String CustAddContract = "CustAddContract";
    public static String OpporAddReceivedPayment = "OpporAddReceivedPayment";
    public static String OpporAddContract = "OpporAddContract";
    public static String YingDan = "YingDan";

    //Cust
    public static String CustOppor = "CustOppor";
    public static String SearchCust = "SearchCust";

    //Chat
    public static String GroupChat = "GroupChat";

    //Oppor
    public static String AbandonOppor = "AbandonOppor";
    public static String LoseOppor = "LoseOppor";
    public static String CanAbandonSuccessOppor = "CanAbandonSuccessOppor";

    //Other
    public static String UseTrafficPage = "UseTrafficPage";
    public static String UseOnlineTrainingPage = "UseOnlineTrainingPage";

    /**
     * Each row holds only this name, which is the primary key and the value queryById searches
     * for.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String func;

    /**
     * The roles Role.match can derive from a list of disabled function names.
     */
    public enum Role {
        BusinessManager,
        Saler,
        Leader,
        Factor;

        /**
         * Only four names matter here: Supervisor, MySubOppor, MySubCust and GroupChat. Any other
         * entry is ignored, and a null array counts as nothing disabled.
         */
        public static Role match(String[] disablefuncs) {
            boolean fun_MySubOppor = false;
            boolean fun_MySubCust = false;
            boolean fun_Supervisor = false;
            boolean fun_GroupChat = false;


            if (disablefuncs != null) {
                for (String disable : disablefuncs) {
                    if (MySubOppor.equals(disable)) {
                        fun_MySubOppor = true;
                    }
                    if (MySubCust.equals(disable)) {
                        fun_MySubCust = true;
                    }
                    if (Supervisor.equals(disable)) {
                        fun_Supervisor = true;
                    }
                    if (GroupChat.equals(disable)) {
                        fun_GroupChat = true;
                    }
                }
            }

            // Supervisor disabled wins and gives BusinessManager; otherwise MySubOppor and
            // MySubCust both disabled gives Factor when GroupChat is also disabled, else Saler;
            // anything else gives Leader. For example {"MySubOppor","MySubCust"} yields Saler,
            // {"MySubCust"} yields Leader, and adding "Supervisor" to either yields
            // BusinessManager.
            return fun_Supervisor ? BusinessManager : fun_MySubOppor && fun_MySubCust ? (fun_GroupChat ? Factor : Saler) : Leader;
        }

    }

    /**
     * Builds a fresh instance and asks it to create its table; a failure is only printed and the
     * instance is still returned.
     */
    public static DisablefuncDALEx get() {
        EtionDB db = getDB();
        DisablefuncDALEx dal = new DisablefuncDALEx();
        try {
            dal.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dal;
    }

    /**
     * Clears the table, then wraps each name in a new instance so the annotated func field can be
     * turned into ContentValues for the insert. An exception ends the loop and is only printed.
     */
    public void save(String[] DisablefuncModels, EtionDB etiondb) {
        try {
            etiondb.execSQL("delete from " + TABLE_NAME);
            for (String Disablefunc : DisablefuncModels) {
                DisablefuncDALEx ddal = new DisablefuncDALEx();
                ddal.setFunc(Disablefunc);
                ContentValues values = ddal.tranform2Values();
                etiondb.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored row whose func equals fun, or null if the table is missing, nothing
     * matches or an exception occurs.
     */
    public DisablefuncDALEx queryById(String fun) {
        Cursor cursor = null;
        DisablefuncDALEx dal = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME + " where func =? ", new String[]{fun});
                if (cursor != null && cursor.moveToNext()) {
                    dal = new DisablefuncDALEx();
                    dal.setAnnotationField(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dal;
    }

    /**
     * Returns every stored name in cursor order; a missing table gives an empty array rather than
     * null.
     */
    public String[] queryAllDisable() {
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME, new String[]{});
                while (cursor != null && cursor.moveToNext()) {
                    DisablefuncDALEx dal = new DisablefuncDALEx();
                    dal.setAnnotationField(cursor);
                    list.add(dal.getFunc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Sizing the array to the list keeps the result's length equal to the number of rows read.
        return list.toArray(new String[list.size()]);
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }
}
