/*
 * Wraps a local SQLite database holding one downloadinfo table, with one row per download keyed by
 * a hashcode column. addDownload inserts a row only when queryDownloadInfo finds none for that
 * hash. updateDownload records progress in nowfilesize, and deleteDownload removes the row. Each
 * call opens the database through the SQLiteOpenHelper getters. tableIsExist and dropDownloadTable
 * inspect and remove the table itself.
 */
package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Prirevia.Prirevia3DPlayer.Entity.DownloadInfo;

public class SqliteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "db.db";

    private static final int SCHEMA_VERSION = 1;

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so the table exists from the first
        // readable or writable open onward. hashcode has no unique constraint, so one row per hash
        // depends on the check in addDownload.
        db.execSQL("create table downloadinfo(_id integer primary key autoincrement,fileurl text,filesize INTEGER,nowfilesize INTEGER,filetime text,imageurl text,hashcode text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 检查表是否存在
     */
    public boolean tableIsExist(String tabName){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            // sqlite_master lists every table, so a count above zero means the name exists; the
            // name is trimmed first, so " downloadinfo " also matches.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            SQLiteDatabase db=this.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * 删除下载表
     */
    public void dropDownloadTable(){
        // onCreate does not run again for an existing database file, so after this the add,
        // update, delete and query methods need the table to be recreated first.
        String sql="DROP TABLE downloadinfo";
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * A hash already present makes this a no-op and leaves the earlier size and progress
     * unchanged; new rows start with nowfilesize 0.
     */
    public void addDownload( String hashCode, String fileurl,long filesize, String filetime,String imageurl){
        DownloadInfo downloadInfo = queryDownloadInfo(hashCode);
        if(downloadInfo == null){
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("fileurl",fileurl);
            values.put("filesize",filesize);
            values.put("nowfilesize",0);
            values.put("filetime",filetime);
            values.put("imageurl",imageurl);
            values.put("hashcode",hashCode);
            db.insert("downloadinfo",null,values);
        }
    }

    public  void updateDownload(String hashCode,long nowfilesize){
        SQLiteDatabase db=this.getWritableDatabase();
        // A hash with no row updates nothing and raises no error.
        String sql="update downloadinfo set nowfilesize=? where hashcode=?";
        Object[] vars={nowfilesize,hashCode};
        db.execSQL(sql,vars);
    }

    public  void deleteDownload(String hashCode){
        SQLiteDatabase db=this.getWritableDatabase();
        String sql="delete from downloadinfo where hashcode=?";
        Object[] vars={hashCode};
        db.execSQL(sql, vars);
    }

    /**
     * Returns null when no row matches; only the first matching row is read and mapped into a
     * DownloadInfo.
     */
    public DownloadInfo queryDownloadInfo(String hashCode){
        DownloadInfo downloadInfo =null;
        SQLiteDatabase db=this.getReadableDatabase();
        String sql= "select * from downloadinfo where hashcode=?";
        Cursor c= db.rawQuery(sql,new String[]{hashCode});
        if(c.moveToNext()){
            String hashcode = c.getString(c.getColumnIndex("hashcode"));
            if(hashCode.equals(hashcode)){
                downloadInfo = new DownloadInfo();
                downloadInfo.setHashCode(hashcode);
                downloadInfo.setFileUrl( c.getString(c.getColumnIndex("fileurl")));
                downloadInfo.setFileSize( c.getLong(c.getColumnIndex("filesize")));
                downloadInfo.setNowFileSize( c.getLong(c.getColumnIndex("nowfilesize")));
                downloadInfo.setFileTime( c.getString(c.getColumnIndex("filetime")));
                downloadInfo.setImageUrl( c.getString(c.getColumnIndex("imageurl")));
            }

        }
        c.close();
        return downloadInfo;
    }
}
