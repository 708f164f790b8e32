/*
 * Keeps per-user search history in the ORMLite SearchHistory table, reached through the shared
 * DatabaseHelper. Every method prints and swallows any SQLException, so callers get an empty list
 * or nothing done instead of an error.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.SearchHistory;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for a user's search history, newest first.
 */
public class SearchHistoryDao {

    /**
     * Looked up from the DatabaseHelper singleton on each call, so the app context must exist
     * before any method runs.
     */
    private static Dao<SearchHistory, Integer> dao() {
        return DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(SearchHistory.class);
    }

    public static List<SearchHistory> getAll(long uid) {
        List<SearchHistory> list = new ArrayList<>();
        try {
            // Sorting on time in descending order puts the newest query first; a failure leaves
            // the list empty.
            list.addAll(dao().queryBuilder().orderBy("time", false).where().eq("uid", uid).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Stores a query; an earlier entry with the same text is replaced, so it moves to the top. */
    public static void insert(SearchHistory history) {
        try {
            DeleteBuilder<SearchHistory, Integer> builder = dao().deleteBuilder();
            // The text is bound as a SelectArg, so quotes or other characters in a query are
            // matched exactly.
            builder.where().eq("uid", history.getUid()).and().eq("content", new SelectArg(history.getContent()));
            builder.delete();
            dao().create(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void delete(SearchHistory history) {
        try {
            dao().delete(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void clear(long uid) {
        try {
            DeleteBuilder<SearchHistory, Integer> builder = dao().deleteBuilder();
            // Removes only this uid's rows; other users' history stays.
            builder.where().eq("uid", uid);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
