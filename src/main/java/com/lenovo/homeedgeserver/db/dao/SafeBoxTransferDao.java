/*
 * Records SafeBoxTrans transfer rows for each uid and sn. Each row carries a type code (1 from
 * getTransferType for a download, 2 otherwise), an isComplete flag, source and target paths, a pid
 * and a time. Lookups filter on those columns and return the newest time first. Bulk inserts and
 * path rewrites run inside callBatchTasks with error handling per row, while the two clear methods
 * delete one row at a time through delete. Errors are printed and mapped to empty lists, false, or
 * the input list returned unchanged.
 */
package com.lenovo.homeedgeserver.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.helper.DatabaseHelper;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SafeBoxTransferDao {
    private static final String TAG           = SafeBoxTransferDao.class.getSimpleName();

    /**
     * Lists transfers of one type and one completion state for uid and sn, newest first. The list
     * is empty on error.
     */
    public static List<SafeBoxTrans> all(long uid, String sn, int type, boolean isComplete) {
        List<SafeBoxTrans> list = new ArrayList<>();
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("isComplete", isComplete);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes every transfer for uid and sn, whatever its type or state. The rows are copied into
     * a new list and each goes through delete, whose result is not read, so true only says that
     * the query ran.
     */
    public static boolean clear(long uid, String sn) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where.eq("uid", uid).and().eq("sn", sn);
            queryBuilder.orderBy("time", false);
            List<SafeBoxTrans> temp = new ArrayList<>(queryBuilder.query());
            for (SafeBoxTrans safeBoxTrans : temp) {
                delete(safeBoxTrans);
            }
            return true;
        } catch (SQLException e) {
            LogUtils.log(LogLevel.DEBUG, TAG, "clear history failed, msg is " +e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same removal as clear(uid, sn), limited to one type and one completion state. The ascending
     * time order only decides the sequence of the single-row deletes.
     */
    public static boolean clear(long uid, String sn, int type, boolean isComplete) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("isComplete", isComplete);
            queryBuilder.orderBy("time", true);
            List<SafeBoxTrans> temp = new ArrayList<>(queryBuilder.query());
            for (SafeBoxTrans safeBoxTrans : temp) {
                delete(safeBoxTrans);
            }
            return true;
        } catch (SQLException e) {
            LogUtils.log(LogLevel.DEBUG, TAG, "clear history failed, msg is " +e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes by the id in item. Returns false for null or on SQLException.
     */
    public static boolean delete(SafeBoxTrans item) {
        if (item == null) {
            return false;
        }
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            dao.delete(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the direction flag to the stored type code: true gives 1 and false gives 2. isDownload
     * reverses this mapping for code 1.
     */
    public static int getTransferType(boolean isDownload) {
        if (isDownload) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Creates every row of list inside one callBatchTasks call. A row that fails is printed and
     * skipped, so the others are still inserted. The same list object comes back in every case,
     * including null or empty input and a failed batch, so the return value does not tell success
     * from failure. callBatchTasks declares Exception, which is why the catch is broad.
     */
    public static ArrayList<SafeBoxTrans> insert(final ArrayList<SafeBoxTrans> list) {
        if (EmptyUtils.isEmpty(list)) {
            return list;
        }
        try {
            final Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            dao.callBatchTasks(() -> {
                for (SafeBoxTrans item : list) {
                    try {
                        dao.create(item);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts one row. Returns true when create raised no SQLException and false for null input.
     */
    public static boolean insert(SafeBoxTrans safeBoxTrans) {
        if (null == safeBoxTrans) {
            return false;
        }
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            dao.create(safeBoxTrans);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only for code 1, the code that getTransferType(true) produces. Code 2 and every other
     * value count as not a download.
     */
    public static boolean isDownload(int type) {
        return type == 1;
    }

    /**
     * Finds transfers for uid and sn in one completion state that go from srcPath to toPath,
     * newest first. The list is empty on error.
     */
    public static List<SafeBoxTrans> query(long uid, String sn, String srcPath, String toPath, boolean isComplete) {
        List<SafeBoxTrans> list = new ArrayList<>();
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("isComplete", isComplete)
                    .and()
                    .eq("srcPath", new SelectArg(srcPath))
                    .and()
                    .eq("toPath", new SelectArg(toPath));
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same lookup as the path-pair query, keyed by pid instead of the two paths.
     */
    public static List<SafeBoxTrans> query(long uid, String sn, String pid, boolean isComplete) {
        List<SafeBoxTrans> list = new ArrayList<>();
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("isComplete", isComplete)
                    .and()
                    .eq("pid", pid);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the rows with this id and deletes them as a collection. Returns true when neither step
     * throws, including when no row has that id.
     */
    public static boolean remove(long id) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where.eq("id", id);
            List<SafeBoxTrans> temp = queryBuilder.query();
            dao.delete(temp);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every transfer for uid and sn between the two paths, whatever its type or completion
     * state. Returns true when no exception occurs, even if nothing matched.
     */
    public static boolean remove(long uid, String sn, String srcPath, String toPath) {
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            // paths are bound as arguments so quotes in them cannot break the statement
            where
                    .eq("uid", uid)
                    .and()
                    .eq("sn", sn)
                    .and()
                    .eq("srcPath", new SelectArg(srcPath))
                    .and()
                    .eq("toPath", new SelectArg(toPath));
            List<SafeBoxTrans> temp = queryBuilder.query();
            dao.delete(temp);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates by the id held in item. The changed-row count is not checked.
     */
    public static boolean update(SafeBoxTrans item) {
        if (item == null) {
            return false;
        }
        try {
            Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            dao.update(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets toPath to toBackupPath on every type-1 row (a download, as getTransferType encodes it)
     * of uid, across all sn values and completion states. Rows are loaded newest first, then each
     * gets setToPath and update inside one batch. A row that fails is printed and the loop
     * continues. True means the query and the batch threw nothing.
     */
    public static boolean update(String uid, String toBackupPath) {
        try {
            final List<SafeBoxTrans> list = new ArrayList<>();
            final Dao<SafeBoxTrans, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext())
                    .getDao(SafeBoxTrans.class);
            QueryBuilder<SafeBoxTrans, Integer> queryBuilder = dao.queryBuilder();
            Where<SafeBoxTrans, Integer> where = queryBuilder.where();
            where.eq("uid", uid).and().eq("type", 1);
            queryBuilder.orderBy("time", false);
            list.addAll(queryBuilder.query());
            dao.callBatchTasks(() -> {
                for (SafeBoxTrans item : list) {
                    try {
                        item.setToPath(toBackupPath);
                        dao.update(item);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
