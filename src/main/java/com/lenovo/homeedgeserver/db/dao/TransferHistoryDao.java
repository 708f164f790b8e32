/*
 * Reads and writes the TransferHistory table of the shared database, with queries filtered by user
 * id, device sn, type, completion state and paths, plus deletes and status updates. Every public
 * method catches SQLException, prints it and reports failure as an empty list or false instead of
 * throwing. Queries that return lists go through the private query helper, which sorts by time
 * with the newest first. Deletes first select the matching rows and then delete those row objects.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for TransferHistory rows, the records of uploads, downloads and backups outside
 * the safe box. Type 1 is a download and type 2 an upload, as in SafeBoxTransferDao.
 */
public class TransferHistoryDao {

    private static Dao<TransferHistory, Integer> dao() {
        return DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(TransferHistory.class);
    }

    /**
     * Adds a descending time order to whatever filter the caller built, then copies the result
     * into a new ArrayList that the caller may change.
     */
    private static List<TransferHistory> query(QueryBuilder<TransferHistory, Integer> queryBuilder) throws SQLException {
        queryBuilder.orderBy("time", false);
        return new ArrayList<>(queryBuilder.query());
    }

    /** Rows matching all four filters, newest first; empty on failure. */
    public static List<TransferHistory> all(long uid, String sn, int type, boolean isComplete) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // All four conditions are joined with and; for example uid 7, sn "A1", type 2 and
            // isComplete false list the unfinished uploads of user 7 on device A1.
            queryBuilder.where().eq("uid", uid).and().eq("sn", sn).and().eq("type", type).and().eq("isComplete", isComplete);
            return query(queryBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /** Deletes every row of uid and sn. */
    public static boolean clear(long uid, String sn) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            queryBuilder.where().eq("uid", uid).and().eq("sn", sn);
            // The selected rows are deleted as a collection; if nothing matches, nothing is
            // deleted and the method still returns true.
            dao().delete(queryBuilder.query());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Same as clear(uid, sn) but narrowed to one type and completion state. */
    public static boolean clear(long uid, String sn, int type, boolean isComplete) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            queryBuilder.where().eq("uid", uid).and().eq("sn", sn).and().eq("type", type).and().eq("isComplete", isComplete);
            dao().delete(queryBuilder.query());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Drops the backup records of one kind (OneFileType server name). */
    public static boolean deleteBackup(long uid, String sn, String backupType) {
        // A null path leaves the backupPath filter off, so the records of every source folder of
        // that kind are dropped.
        return deleteBackup(uid, sn, null, backupType);
    }

    /** Drops the backup records of one kind that came from the phone folder path. */
    public static boolean deleteBackup(long uid, String sn, String path, String backupType) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // The Where is kept in a variable so that the optional path condition can be chained
            // after the fixed ones.
            Where<TransferHistory, Integer> where = queryBuilder.where();
            where.eq("uid", uid).and().eq("sn", sn).and().eq("isBackup", true)
                    .and().eq("backupType", new SelectArg(backupType));
            if (path != null) {
                where.and().eq("backupPath", new SelectArg(path));
            }
            dao().delete(queryBuilder.query());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getTransferType(boolean isDownload) {
        // Maps the direction to the stored code: true gives 1 and false gives 2; isDownload
        // reverses the mapping.
        return isDownload ? 1 : 2;
    }

    public static boolean isDownload(Integer type) {
        // A null type counts as not a download, and the null check avoids unboxing a null Integer.
        return type != null && type == 1;
    }

    public static boolean insert(TransferHistory history) {
        if (history == null) {
            return false;
        }
        try {
            dao().create(history);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Stores all rows in one batch; a row that fails is skipped. */
    public static ArrayList<TransferHistory> insert(final ArrayList<TransferHistory> list) {
        // A null or empty list is returned as it is, without touching the database.
        if (EmptyUtils.isEmpty(list)) {
            return list;
        }
        try {
            // Each row goes through insert(item), which catches its own SQLException, so the batch
            // carries on after a bad row; the same list object is returned in every case.
            dao().callBatchTasks(() -> {
                for (TransferHistory item : list) {
                    insert(item);
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Rows with both paths, newest first. */
    public static List<TransferHistory> query(long uid, String sn, String srcPath, String toPath, boolean isComplete) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // The paths are bound as SelectArg values, so quotes in file names are compared
            // literally.
            queryBuilder.where().eq("uid", uid).and().eq("sn", sn).and().eq("isComplete", isComplete)
                    .and().eq("srcPath", new SelectArg(srcPath)).and().eq("toPath", new SelectArg(toPath));
            return query(queryBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /** Rows of one upload pid, newest first. */
    public static List<TransferHistory> query(long uid, String sn, String pid, boolean isComplete) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // Matches the upload pid together with user, device and completion state; several rows
            // may share one pid, so the result is a list.
            queryBuilder.where().eq("uid", uid).and().eq("sn", sn).and().eq("isComplete", isComplete)
                    .and().eq("pid", new SelectArg(pid));
            return query(queryBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static boolean remove(long id) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // Selects the row by its primary key and deletes the match; an id with no row still
            // returns true.
            queryBuilder.where().eq("id", id);
            dao().delete(queryBuilder.query());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Deletes every row with this source and target path pair for uid and sn. */
    public static boolean remove(long uid, String sn, String srcPath, String toPath) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // Unlike query with the same paths, this does not filter on completion state, so both
            // finished and pending rows of the pair are removed.
            queryBuilder.where().eq("uid", uid).and().eq("sn", sn)
                    .and().eq("srcPath", new SelectArg(srcPath)).and().eq("toPath", new SelectArg(toPath));
            dao().delete(queryBuilder.query());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean update(TransferHistory history) {
        if (history == null) {
            return false;
        }
        try {
            dao().update(history);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Sets the status of every unfinished row of one type for uid and sn. */
    public static boolean update(long uid, String sn, int type, int status) {
        try {
            // all() returns an empty list when it fails, so only a failing dao().update makes this
            // method return false; rows updated before that failure stay changed.
            for (TransferHistory item : all(uid, sn, type, false)) {
                item.setStatus(status);
                dao().update(item);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Points every download row of this user at toBackupPath, across all devices. */
    public static boolean update(String uid, String toBackupPath) {
        try {
            QueryBuilder<TransferHistory, Integer> queryBuilder = dao().queryBuilder();
            // uid is compared as bound text and sn is not filtered; type 1 is the download code
            // that getTransferType(true) gives.
            queryBuilder.where().eq("uid", new SelectArg(uid)).and().eq("type", 1);
            for (TransferHistory item : queryBuilder.query()) {
                item.setToPath(toBackupPath);
                // Each row is written back one at a time, so a failure part way through leaves the
                // earlier rows already moved.
                dao().update(item);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
