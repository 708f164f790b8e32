/*
 * Stores session log records in an SQLite table inside the app's files directory and reads them
 * back as LogPackage objects for a LogCB callback. The constructor opens or creates the database
 * file, and it creates the table only when the file did not exist yet. The read, insert and delete
 * methods return early once close has run, and each does its work inside synchronized(database).
 * The private helpers also hold a ReentrantLock around each statement. A typical cycle:
 * insertEvent adds a row typed "session_log" with a timestamp, checkEventList reads all such rows
 * and passes them to the callback, and cleanEvent deletes the delivered rows by id.
 */
package com.zenvivio.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogDB {

    public interface LogCB {
        /**
         * Called by checkEventList only with true and a non-empty list.
         */
        void onRead(boolean successful, List<LogPackage> reports);
    }

    /**
     * Set by the constructor and cleared by close. The data methods check it before touching the
     * database.
     */
    private boolean opened = false;

    private SQLiteDatabase database = null;
    private LogCB callback = null;

    private Lock lock = null;

    /**
     * Maps columns by position, in the order createTable declares them. A field is filled only
     * when the cursor has more columns than its index; with 11 columns, for example, fields up to
     * timestamp (index 10) are set.
     */
    private LogPackage readPackage(Cursor cursor, int columnCount){

        LogPackage lp = new LogPackage();

        if (columnCount > 0) {
            lp.db_id = cursor.getInt(0);
        }

        // column 1 holds the entry type and is not read back

        if(columnCount > 2) {
            lp.app_id = cursor.getString(2);
        }

        if(columnCount > 3) {
            lp.cid = cursor.getString(3);
        }

        if(columnCount > 4) {
            lp.connect_time = cursor.getLong(4);
        }

        if(columnCount > 5) {
            lp.error_code = cursor.getInt(5);
        }

        if(columnCount > 6) {
            lp.p2pType = cursor.getInt(6);
        }

        if(columnCount > 7) {
            lp.p2pMode = cursor.getInt(7);
        }

        if(columnCount > 8) {
            lp.ping_time = cursor.getInt(8);
        }

        if(columnCount > 9) {
            lp.spend_time = cursor.getInt(9);
        }

        if(columnCount > 10) {
            lp.timestamp = cursor.getLong(10);
        }

        if(columnCount > 11) {
            lp.speedTime = cursor.getInt(11);
        }

        if(columnCount > 12) {
            lp.tag = cursor.getString(12);
        }

        if(columnCount > 13) {
            lp.sdk_ver = cursor.getString(13);
        }

        if(columnCount > 14) {
            lp.appVersion = cursor.getString(14);
        }

        if(columnCount > 15) {
            lp.appVersionCode = cursor.getString(15);
        }

        if(columnCount > 16) {
            // Any nonzero value in the wifi column reads back as true.
            lp.HasWifi = cursor.getInt(16) == 0 ? false : true;
        }

        if(columnCount > 17) {
            lp.ip = cursor.getString(17);
        }

        return lp;
    }

    /**
     * The column order here sets the positions readPackage reads by index, so adding or moving a
     * column changes those indices. The last column, rdz_ip, has no declared type.
     */
    private void createTable(SQLiteDatabase db){

        lock.lock();

        try {

            db.execSQL("create table if not exists zenvivio_session_table(" +
                    "_id integer primary key autoincrement," +
                    "type text, " +
                    "app_id text, " +
                    "cid text, " +
                    "connect_time int," +
                    "error_code int, " +
                    "p2pType int, " +
                    "p2pMode int, " +
                    "pingTime int, " +
                    "spend_time int, " +
                    "timestamp dobule, " +
                    "speed_time int," +
                    "tag text, " +
                    "sdk_ver text," +
                    "app_ver text," +
                    "app_code text," +
                    "wifi int," +
                    "rdz_ip)");

        }
        catch(Exception e){
            e.printStackTrace();
        }

        lock.unlock();
    }

    private void deleteById(SQLiteDatabase db, int db_id){

        String sql = ("delete from zenvivio_session_table where _id = \""+ db_id+"\"");

        lock.lock();

        try {
            db.execSQL(sql);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        lock.unlock();
    }

    private void deleteByType(SQLiteDatabase db, String type){

        String sql = ("delete from zenvivio_session_table where type = \""+ type+"\"");

        lock.lock();

        try {

            db.execSQL(sql);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        lock.unlock();
    }

    /**
     * Each put is wrapped on its own, so a failing value leaves only its own column out of the
     * row. The pingTime column is filled from PingTool.getPingTime(), not from lp.ping_time.
     */
    private void insertPackage(SQLiteDatabase db, String type, LogPackage lp) {

        ContentValues cv = new ContentValues();

        try{

            cv.put("type", type);
        }
        catch (Exception e){}

        try{
            cv.put("app_id", lp.app_id);
        }
        catch (Exception e){}

        try{
            cv.put("cid", lp.cid);
        }
        catch (Exception e){}

        try{
            cv.put("connect_time", lp.connect_time);
        }
        catch (Exception e){}

        try{
            cv.put("error_code", lp.error_code);
        }
        catch (Exception e){}

        try{
            cv.put("p2pType", lp.p2pType);
        }
        catch (Exception e){}

        try{
            cv.put("p2pMode", lp.p2pMode);
        }
        catch (Exception e){}

        try{
            cv.put("pingTime", PingTool.getInstance().getPingTime());
        }
        catch (Exception e){}

        try{
            cv.put("spend_time", lp.spend_time);
        }
        catch (Exception e){}

        try{
            cv.put("timestamp", lp.timestamp);
        }
        catch (Exception e){}

        try{
            cv.put("speed_time", Long.valueOf(lp.speedTime));
        }
        catch (Exception e){}

        try{
            cv.put("tag", lp.tag);
        }
        catch (Exception e){}

        try{
            cv.put("sdk_ver", lp.sdk_ver);
        }
        catch (Exception e){}

        try{
            cv.put("app_ver", lp.appVersion);
        }
        catch (Exception e){}

        try{
            cv.put("app_code", lp.appVersionCode);
        }
        catch (Exception e){}

        try{
            // The boolean is stored as an integer, which readPackage turns back into true when it
            // is nonzero.
            cv.put("wifi", lp.HasWifi);
        }
        catch (Exception e){}

        try{
            cv.put("rdz_ip", lp.ip);
        }
        catch (Exception e){}

        lock.lock();

        try {
            db.insert("zenvivio_session_table", null, cv);
        }
        catch (Exception e){

            e.printStackTrace();
        }

        lock.unlock();
    }

    /**
     * Returns null if the query fails. Otherwise the caller owns the cursor and must close it. The
     * lock covers only the query call, not the later row reads.
     */
    private Cursor queryByType(SQLiteDatabase db, String type) {

        String whereClause = "type =\"" + type + "\"";

        Cursor cursor;

        lock.lock();

        try {
            cursor = db.query("zenvivio_session_table", null,
                    whereClause, null,
                    null, null, null);
        }
        catch (Exception e){

            cursor = null;
            e.printStackTrace();
        }

        lock.unlock();

        return cursor;
    }

    // Resets the autoincrement counter of the session table
    private void resetSequence(SQLiteDatabase db){

        lock.lock();

        try {
            // In SQLite, removing this row makes the next autoincrement id restart from the
            // highest _id still in the table plus 1, or from 1 if the table is empty.
            db.execSQL("delete from sqlite_sequence where name = \"zenvivio_session_table\"");
        }
        catch (Exception e){

            e.printStackTrace();
        }

        lock.unlock();
    }

    public LogDB(Context context){

        lock = new ReentrantLock();

        // The existence check must run before openOrCreateDatabase, because that call creates the
        // file. An existing file is assumed to contain the table already.
        String dbFilePath = context.getFilesDir().toString() + "/zenvivio_session_log_200204130.db";

        boolean fileExist = (new File(dbFilePath)).exists();

        database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);

        if( fileExist == false){

            createTable(database);
        }

        opened = true;
    }

    public void close(){

        // opened is cleared first so that data methods called later return early. The field is
        // nulled once the database is closed.
        opened = false;

        synchronized (database) {
            database.close();
            database = null;
        }
    }

    public void setCB(LogCB cb){
        callback = cb;
    }

    /**
     * Reads every "session_log" row in cursor order and skips any row whose mapping throws. The
     * callback is called only when at least one row was read, and an obtained cursor is closed in
     * every case.
     */
    public void checkEventList() {

        if( opened == false)
            return;
        if( database == null)
            return;
        if( database.isOpen() == false)
            return;

        synchronized (database) {

            List<LogPackage> logPackageList = new ArrayList<>();

            Cursor cursor = queryByType(database, "session_log");

            if (cursor != null) {

                boolean move = false;

                try {
                    move = cursor.moveToFirst();
                }
                catch (Exception e){
                }

                if (move == true) {

                    int i = cursor.getPosition();
                    int n = cursor.getCount();

                    int columnCount = cursor.getColumnCount();

                    // moveToNext past the last row sets the position to the count, which ends the
                    // loop. With 3 rows, i goes 0, 1, 2, then 3 equals n.
                    while (i < n) {

                        LogPackage lp = null;
                        try {
                            lp = readPackage(cursor, columnCount);
                            logPackageList.add(lp);

                        }
                        catch (Exception e) {
                            Log.e("LogDB", "mdberror " + e.getLocalizedMessage());
                        }

                        try {
                            move = cursor.moveToNext();
                            i = cursor.getPosition();
                        }
                        catch (Exception e) {
                            break;
                        }
                    }

                    if( logPackageList.size() > 0) {

                        if( callback != null)
                            callback.onRead(true, logPackageList);
                    }
                }

                if( cursor.isClosed() == false)
                    cursor.close();
            }
        }
    }

    /**
     * Deletes each report's row by id. db_id ends as the id of the last report in the list: with
     * ids 998 and 1001 the sequence is reset, with an empty list it stays 0 and nothing is reset.
     */
    public void cleanEvent(List<LogPackage> reports){

        if( opened == false)
            return;

        int db_id = 0;

        for(LogPackage lp : reports){

            db_id = lp.db_id;

            synchronized (database) {
                deleteById(database, lp.db_id);
            }
        }

        if( db_id > 1000){

            synchronized (database) {
                resetSequence(database);
            }
        }
    }

    public void deleteEvent(){
        if( opened == false)
            return;
        synchronized (database) {
            deleteByType(database, "session_log");
        }
    }

    public void insertEvent(LogPackage lp){

        if( opened == false)
            return;

        synchronized (database) {

            // Overwrites the caller's timestamp with whole seconds since the epoch. For example,
            // 1234567 ms becomes 1234.
            lp.timestamp = System.currentTimeMillis() / 1000;

            insertPackage(database, "session_log", lp);
        }
    }
}
