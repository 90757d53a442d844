/*
 * Sits in front of BiliDataBaseManager and decides which database work runs off the caller's
 * thread. Insert, deleteExpiredData and updateOverData queue a Runnable on ThreadMangaer and
 * return at once. Counts and batch reads go to FutureThreadPool, and the caller blocks on get()
 * for the result. queryLatestBean runs directly on the calling thread. deleteTrackInfo combines a
 * blocking count with a queued delete to trim the table toward the configured local_max_count.
 */
package com.base.track.storage.database;

import android.content.Context;

import com.base.track.config.TrackConfig;
import com.base.track.utils.CommonUtils;
import com.base.track.utils.FutureThreadPool;
import com.base.track.utils.ThreadMangaer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 跟数据库相关的数据操作
 */
public class DbDataHelper {

    private static DbDataHelper INSTANCE;

    /**
     * Lazy singleton: an unlocked null check first, then a locked check before creating the
     * instance.
     */
    public static DbDataHelper getInstance(){
        if(null != INSTANCE){
            return INSTANCE;
        }
        synchronized (DbDataHelper.class){
            if(INSTANCE == null){
                INSTANCE = new DbDataHelper();
            }
        }
        return INSTANCE;
    }

    /**
     * 入库持久化
     */
    public void insert(final Context context, final BaseBean baseBean){
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Passes the application context, so if the manager singleton is first created
                // here it keeps that rather than the caller's context.
                BiliDataBaseManager.getInstance(context.getApplicationContext()).insert(baseBean);
            }
        });
    }


    /**
     * 查询某事件最新的一条记录
     */
    public BaseBean queryLatestBean(Context context, String eventId){
        try {
            // Runs on the caller's thread. Returns null both when no row matches and when the call
            // throws.
            return BiliDataBaseManager.getInstance(context).queryLatestBean(eventId);
        }catch (Exception e){
            return null;
        }
    }


    private int queryCount(final Context context){
        int anInt = 0;
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return BiliDataBaseManager.getInstance(context.getApplicationContext()).queryCount();
            }
        };
        FutureTask<Integer> futureTask = FutureThreadPool.getInstance().executeTask(callable);
        try {
            // Blocks until the pool has run the count. If get() fails or is interrupted, the
            // method returns 0.
            anInt = futureTask.get();

        }catch (Exception e){

        }
        return anInt;
    }

    /**
     * 查询未上传记录总数
     */
    public int queryUnUploadCount(final Context context){
        int anInt = 0;
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Counts rows with Uploaded = 0 through queryCountUploaded, blocking until the
                // result is ready.
                return BiliDataBaseManager.getInstance(context.getApplicationContext()).queryCountUploaded();
            }
        };
        FutureTask<Integer> futureTask = FutureThreadPool.getInstance().executeTask(callable);
        try {
            anInt = futureTask.get();

        }catch (Exception e){

        }
        return anInt;
    }

    /**
     * 获取一定数量未上传的记录
     */
    public List<BaseBean> queryCountBean(final Context context, final String logLevel,final int count){
        try {
            Callable<List<BaseBean>> callable = new Callable<List<BaseBean>>() {
                @Override
                public List<BaseBean> call() {
                    return BiliDataBaseManager.getInstance(context).query(count,logLevel);
                }
            };
            FutureTask<List<BaseBean>> listFutureTask = FutureThreadPool.getInstance().executeTask(callable);
            // Blocks on get(). Returns null only if submission or get() fails, since errors inside
            // the query already come back as an empty list.
            return listFutureTask.get();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * 获取一定数量未上传的记录
     */
    public List<BaseBean> queryCountBean(final Context context,final int count){
        try {
            Callable<List<BaseBean>> callable = new Callable<List<BaseBean>>() {
                @Override
                public List<BaseBean> call() throws Exception {
                    return BiliDataBaseManager.getInstance(context.getApplicationContext()).query(count);
                }
            };
            FutureTask<List<BaseBean>> listFutureTask = FutureThreadPool.getInstance().executeTask(callable);
            return listFutureTask.get();
        }catch (Exception e){
            return null;
        }
    }

    public List<BaseBean> queryNormalCountBean(final Context context,final String logLevel, final int count){
        try {
            Callable<List<BaseBean>> callable = new Callable<List<BaseBean>>() {
                @Override
                public List<BaseBean> call() throws Exception {
                    // Same query as the logLevel overload of queryCountBean, except it hands the
                    // manager the application context.
                    return BiliDataBaseManager.getInstance(context.getApplicationContext()).query(count,logLevel);
                }
            };
            FutureTask<List<BaseBean>> listFutureTask = FutureThreadPool.getInstance().executeTask(callable);
            return listFutureTask.get();
        }catch (Exception e){
            return null;
        }
    }


    /**
     * 限定数据库数据。自动删除老的数据
     *    检测数据库中是否有可删除项，有则进行删除
     */
    public void deleteTrackInfo(Context context, TrackConfig getConfigData){
        int countNum = getInstance().queryCount(context);
        if(countNum == 0){//如果数据库中没有数据的话，则不在继续
            return;
        }

        int maxCount = CommonUtils.safeParseInt(getConfigData.getLocal_max_count());
        // Example: 1,200 rows with local_max_count 1000 give canDeleteCount 200, so up to the 200
        // oldest sent rows are queued for deletion. The count includes unsent rows, which are
        // never deleted here, so the table can stay above the limit.
        int canDeleteCount = countNum - maxCount;
        if(canDeleteCount <= 0){
            return;
        }

        // Deletion is queued, so this returns before any rows are removed.
        getInstance().deleteExpiredData(context, canDeleteCount);
    }

    /**
     * 删除一定数量的最老数据
     */
    public void deleteExpiredData(final Context context, final int deleteCount){
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                BiliDataBaseManager.getInstance(context).delete(deleteCount);
            }
        });
    }

    /**
     * 将早于指定时间的日志标记为已上传，等待删除
     */
    public void updateOverData(Context context, final long cutTime){
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Queued like deletions. Afterward, rows older than cutTime count as sent and can
                // be trimmed by deleteTrackInfo.
                BiliDataBaseManager.getInstance(context).updateExpired(cutTime);
            }
        });
    }
}
