/*
 * Keeps a local SQLite store of opera records in two identically shaped tables, one for favourites
 * and one for watch history, plus a third table pairing opera ids with episode ids. Writes go
 * through insertOpera, which upserts by opera_id after encoding the text fields with StringUtil.
 * Reads go through selectTab and buildOperaBean, which decode those fields and rebuild OperaBean
 * objects newest first. The two boolean flags are stored inverted on write and inverted again on
 * read, so both sides must change together.
 */
package com.dalmetix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.util.MyLog;
import com.dalmetix.video.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onCreate, and so createTable, only when the database file does not
     * exist yet.
     */
    private static final int DbVersion = 1;
    private static final String DbName = "ysdk.db";
    private static final String TAB_FAVORITES = "tab_favorites";
    private static final String TAB_HISTORY = "tab_history";
    private static final String TAB_EP = "tab_ep";

    public DbHelper(Context context) {
        super(context, DbName, null, DbVersion);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }


    /**
     * IF NOT EXISTS lets this run against a database that already has the tables. The favourites
     * and history definitions must stay column-for-column identical, because selectTab and
     * insertOpera serve both with one column list.
     */
    private void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("create table IF NOT EXISTS ");
        sb.append(TAB_FAVORITES);
        sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("opera_id varchar(128),");
        sb.append("title varchar(128),");
        sb.append("opera_desc varchar(255),");
        sb.append("cover_url varchar(255),");
        sb.append("video_url varchar(255),");
        sb.append("total INTEGER,");
        sb.append("current_index INTEGER,");
        sb.append("is_finish INTEGER,");
        sb.append("is_fav INTEGER,");
        sb.append("ep_id INTEGER,");
        // The column has a default, but insertOpera always supplies System.currentTimeMillis()
        // here, and selectTab and clearHistory both order by this column.
        sb.append("update_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(sb.toString());


        StringBuffer sbHistory = new StringBuffer();
        sbHistory.append("create table IF NOT EXISTS ");
        sbHistory.append(TAB_HISTORY);
        sbHistory.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sbHistory.append("opera_id varchar(128),");
        sbHistory.append("title varchar(128),");
        sbHistory.append("opera_desc varchar(255),");
        sbHistory.append("cover_url varchar(255),");
        sbHistory.append("video_url varchar(255),");
        sbHistory.append("total INTEGER,");
        sbHistory.append("current_index INTEGER,");
        sbHistory.append("is_finish INTEGER,");
        sbHistory.append("is_fav INTEGER,");
        sbHistory.append("ep_id INTEGER,");
        sbHistory.append("update_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(sbHistory.toString());

        // tab_ep has no uniqueness constraint; insertEp avoids duplicates by checking ep_id before
        // inserting.
        StringBuffer sbEpisode = new StringBuffer();
        sbEpisode.append("create table IF NOT EXISTS ");
        sbEpisode.append(TAB_EP);
        sbEpisode.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sbEpisode.append("opera_id varchar(128),");
        sbEpisode.append("ep_id INTEGER)");
        db.execSQL(sbEpisode.toString());


    }

    public List<OperaBean> selectHistory() {
        return selectTab(TAB_HISTORY);
    }

    public List<OperaBean> selectFavorites() {
        return selectTab(TAB_FAVORITES);
    }


    /**
     * Returns the stored episode ids for one opera in cursor order; any exception is caught and
     * the ids collected so far are returned, often an empty list.
     */
    public List<Integer> selectEp(String opera_id) {
        List<Integer> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db.isOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("select * from ");
                sb.append(TAB_EP);
                sb.append(" where opera_id = ? ");

                String sql = sb.toString();
                Cursor cursor = db.rawQuery(sql, new String[]{opera_id});
                while (cursor.moveToNext()) {
                    int ep_id = getInt(cursor, "ep_id");
                    list.add(ep_id);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Reads every row of the given table, newest update_time first, so an entry rises to the top
     * each time insertOpera rewrites it. Unlike selectEp, exceptions propagate. tab is
     * concatenated into the SQL, so it must be one of the table name constants.
     */
    public List<OperaBean> selectTab(String tab) {
        List<OperaBean> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(tab);
            sb.append(" ORDER BY update_time DESC");

            String sql = sb.toString();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // buildOperaBean returns null for a row it cannot read, and that null is still
                // added to the list.
                OperaBean operaBean = buildOperaBean(cursor);
                list.add(operaBean);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * The result decides whether insertOpera updates or inserts. If the database is not open the
     * method returns true.
     */
    public boolean isExistOpera(String id, String tab) {
        boolean isExist = true;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(tab);
            sb.append(" where opera_id = ? ");
            String sql = sb.toString();
            Cursor cursor = db.rawQuery(sql, new String[]{id});
            int count = cursor.getCount();
            isExist = count > 0;
            cursor.close();
        }
        return isExist;
    }

    /**
     * Matches on ep_id alone, so an episode id already stored under any opera counts as existing.
     */
    public boolean isExistEP(String ep, String tab) {
        boolean isExist = true;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(tab);
            sb.append(" where ep_id = ? ");
            String sql = sb.toString();
            Cursor cursor = db.rawQuery(sql, new String[]{ep});
            int count = cursor.getCount();
            isExist = count > 0;
            cursor.close();
        }
        return isExist;
    }


    /**
     * opera_id is read raw and the four text columns are decoded with StringUtil. The flags use ==
     * 0 to undo insertOpera's inversion: a bean saved with is_fav true is stored as 0 and read
     * back as true. Any exception makes the method return null.
     */
    private OperaBean buildOperaBean(Cursor cursor) {
        OperaBean operaBean = null;
        try {
            String opera_id = getString(cursor, "opera_id");
            String title = decode(cursor, "title");
            String opera_desc = decode(cursor, "opera_desc");
            String cover_url = decode(cursor, "cover_url");
            String video_url = decode(cursor, "video_url");
            int total = getInt(cursor, "total");
            int current_index = getInt(cursor, "current_index");
            int is_finish = getInt(cursor, "is_finish");
            int is_fav = getInt(cursor, "is_fav");
            int ep_id = getInt(cursor, "ep_id");
            operaBean = new OperaBean(title, opera_desc, cover_url, video_url, total, opera_id, current_index, false, is_finish == 0, is_fav == 0, ep_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operaBean;
    }


    /**
     * Maps both a missing column (-1) and column 0, which is the id column under select *, to 0.
     * getString and getInt treat 0 as absent and return their defaults, while decode reads column
     * 0 anyway.
     */
    private int getColumnIndex(Cursor cursor, String column) {
        int id = cursor.getColumnIndex(column);
        if (id <= 0) {
            id = 0;
        }
        return id;
    }

    /**
     * A missing column falls back to index 0, so the id value would be decoded instead.
     */
    private String decode(Cursor cursor, String column) {
        int id = getColumnIndex(cursor, column);
        return StringUtil.decode(cursor.getString(id));
    }

    private String getString(Cursor cursor, String column) {
        int id = getColumnIndex(cursor, column);
        return id > 0 ? cursor.getString(id) : "";
    }

    private int getInt(Cursor cursor, String column) {
        int id = getColumnIndex(cursor, column);
        return id > 0 ? cursor.getInt(id) : 0;
    }

    /**
     * insertOpera applies this to the same four text columns that buildOperaBean decodes.
     */
    private String encode(String value) {
        return StringUtil.encode(value);
    }

    public void insertHistory(OperaBean operaBean) {
        insertOpera(operaBean, TAB_HISTORY);
    }

    public void insertFavorites(OperaBean operaBean) {
        insertOpera(operaBean, TAB_FAVORITES);
    }

    /**
     * True upserts the bean into favourites; false deletes every favourites row with its opera_id.
     */
    public void updateFavorites(OperaBean operaBean) {
        if (operaBean.is_fav()) {
            MyLog.info("insertOpera=====");
            insertOpera(operaBean, TAB_FAVORITES);
        } else {
            MyLog.info("deleteOpera=====");
            deleteOpera(operaBean, TAB_FAVORITES);
        }
    }


    public void deleteOpera(OperaBean operaBean, String tab) {
        SQLiteDatabase db = this.getWritableDatabase();
        String id = operaBean.getOpera_id();
        String where = "opera_id=?";
        db.delete(tab, where, new String[]{id});
    }

    /**
     * Upserts keyed by opera_id: if any row has that id, every such row is updated, otherwise one
     * row is inserted. update_time is refreshed on every call, moving the entry to the front of
     * selectTab's ordering.
     */
    public void insertOpera(OperaBean operaBean, String tab) {
        String id = operaBean.getOpera_id();
        ContentValues cv = new ContentValues();
        cv.put("opera_id", id);
        cv.put("title", encode(operaBean.getTitle()));
        cv.put("opera_desc", encode(operaBean.getDesc()));
        cv.put("cover_url", encode(operaBean.getCoverUrl()));
        cv.put("video_url", encode(operaBean.getVideoUrl()));
        cv.put("total", operaBean.getTotal());
        cv.put("current_index", operaBean.getCurrentIndex());
        cv.put("update_time", System.currentTimeMillis());
        cv.put("ep_id", operaBean.getEp_id());
        // Both flags are stored negated, so true is written as 0 and false as 1.
        boolean is_finish = !(operaBean.isIs_finish());
        boolean is_fav = !(operaBean.is_fav());
        cv.put("is_finish", is_finish ? 1 : 0);
        cv.put("is_fav", is_fav ? 1 : 0);

        if (isExistOpera(id, tab)) {
            getWritableDatabase().update(tab, cv, "opera_id=?", new String[]{id});
        } else {
            getWritableDatabase().insert(tab, null, cv);
        }
    }

    /**
     * Skips the insert when the ep_id already exists in tab_ep under any opera; the id becomes a
     * string only for that query, and the insert stores the int.
     */
    public void insertEp(OperaBean operaBean) {
        String opera_id = operaBean.getOpera_id();
        String ep = operaBean.getEp_id() + "";
        ContentValues cv = new ContentValues();
        cv.put("opera_id", opera_id);
        cv.put("ep_id", operaBean.getEp_id());
        if (!isExistEP(ep, TAB_EP)) {
            getWritableDatabase().insert(TAB_EP, null, cv);
        }
    }

    // Keeps only the 100 most recent history entries
    public void clearHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ");
            sb.append(TAB_HISTORY);
            sb.append(" where opera_id in (");
            sb.append("select opera_id from ");
            sb.append(TAB_HISTORY);
            // LIMIT 100,10000 skips the 100 newest rows and selects the opera_ids of up to 10000
            // older ones; with 130 rows, the 30 oldest ids are selected and their rows deleted.
            sb.append(" ORDER BY update_time DESC LIMIT 100,10000 ) ");

            String sql = sb.toString();
            db.execSQL(sql);
            MyLog.warning("clearHistory======");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
