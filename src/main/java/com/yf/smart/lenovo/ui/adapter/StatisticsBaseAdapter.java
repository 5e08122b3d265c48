/*
 * Base list adapter for statistics charts, which loads its rows through a LoaderManager.
 * initLoader registers an AsyncTaskLoader under the subclass's getLoaderId. In the background, a
 * start date is chosen from the user's register date and the subclass's fillStatistics builds the
 * rows. onLoadFinished swaps the list in on the handler's thread, then notifies the
 * OnDataReadyListener. initLoader must run before reloadData, which forces that same loader again.
 * Subclasses read sleepItem or calorieItem after calling the matching load method.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.entity.Statistics;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.WeekUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class StatisticsBaseAdapter extends BaseAdapter
{
    private Context       context;

    private LoaderManager loaderManager;

    /**
     * Starts empty, so getCount is 0 before the first load finishes; updateStatisticsList replaces
     * it as a whole.
     */
    private List<Statistics> statisticsList = new ArrayList<Statistics>();

    protected CalorieItem calorieItem;

    protected SleepItem   sleepItem;

    /**
     * Created in the constructor, it posts to the looper of the thread that built the adapter, so
     * list swaps and change notifications run there.
     */
    private Handler handler;

    private OnDataReadyListener listener;

    protected StatisticsBaseAdapter(Context context, LoaderManager loaderManager)
    {
        this.context = context;
        this.loaderManager = loaderManager;
        handler = new Handler();
    }

    public Context getContext()
    {
        return context;
    }

    public void setListener(OnDataReadyListener listener)
    {
        this.listener = listener;
    }

    public void updateStatisticsList(final List<Statistics> list)
    {
        // The swap and notifyDataSetChanged run in the same posted task, so the list view never
        // sees a count that doesn't match its notification.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                statisticsList = list;

                StatisticsBaseAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount()
    {
        return statisticsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return statisticsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, so ids are not stable across reloads.
        return position;
    }

    /**
     * 加载一条卡路里的记录 数据库表中如果存在当日已记录的卡路里 加载该条记录
     */
    protected void loadCalorieItem()
    {
        String today = TimeUtils.formatNow("yyyy-MM-dd");
        List<CalorieItem> tmpList = HealthDataStore.getInstance().getCalorieItems(today, today);
        // Only the first of today's records is kept; when there is none, the earlier value, null
        // at first, stays.
        if (tmpList.size() > 0)
            calorieItem = tmpList.get(0);
    }

    /**
     * 加载一条睡眠的记录 数据库表中如果存在当日已记录的睡眠 加载该条记录
     */
    protected void loadSleepItem()
    {
        String today = TimeUtils.formatNow("yyyy-MM-dd");
        List<SleepItem> tmpList = HealthDataStore.getInstance().getSleepItems(today, today);
        if (tmpList.size() > 0)
            sleepItem = tmpList.get(0);
    }

    public final void initLoader()
    {
        LogUtils.logDebug("StatisticsBaseAdapter", "getLoaderId()------" + getLoaderId());
        loaderManager.initLoader(getLoaderId(), null, new LoaderManager.LoaderCallbacks<List<Statistics>>()
        {
            @Override
            public Loader<List<Statistics>> onCreateLoader(int id, Bundle args)
            {
                return new AsyncTaskLoader<List<Statistics>>(context)
                {
                    @Override
                    public List<Statistics> loadInBackground()
                    {
                        return loadStatistics();
                    }

                    @Override
                    protected void onStartLoading()
                    {
                        // Every start forces a fresh load instead of delivering an earlier result.
                        forceLoad();
                    }
                };
            }

            public List<Statistics> loadStatistics()
            {
                LogUtils.logDebug("StatisticsBaseAdapter", "loadInBackground()--------------------------------");
                List<Statistics> result = new ArrayList<Statistics>();
                String registerDate = UserSession.getInstance().getRegisterDate();
                // Without a register date, the loader returns an empty list.
                if (!TextUtils.isEmpty(registerDate))
                {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String last90dayDate = WeekUtils.getMonthStartDate(3);
                    try
                    {
                        Date regDate = format.parse(registerDate);
                        Date last90day = format.parse(last90dayDate);
                        // Start from the later of the register date and the first day of the
                        // month two months back. Both strings must be "yyyy-MM-dd HH:mm:ss".
                        if (last90day.getTime() > regDate.getTime())
                            registerDate = last90dayDate;
                    }
                    catch (ParseException e)
                    {
                        // If either date fails to parse, the register date is used unchanged as
                        // the start.
                        e.printStackTrace();
                    }

                    fillStatistics(registerDate, result);

                    LogUtils.logDebug("StatisticsBaseAdapter", "registerDate  :  " + registerDate + "   statisticsList size()  " + result.size());
                }
                return result;
            }

            public void handleLoadResult(Loader<List<Statistics>> loader, List<Statistics> list)
            {
                // The list swap is posted before the listener call on the same handler, so the
                // listener runs after the new list is in place.
                StatisticsBaseAdapter.this.updateStatisticsList(list);

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                            listener.onDataReady(StatisticsBaseAdapter.this, 0);
                    }
                });
            }

            @Override
            public void onLoadFinished(Loader<List<Statistics>> loader, List<Statistics> data)
            {
                handleLoadResult(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<List<Statistics>> loader)
            {
                // A reset empties the adapter, so it drops its rows along with the loader's data.
                updateStatisticsList(new ArrayList<Statistics>());
            }
        });
    }

    public final void reloadData()
    {
        // Reruns loadInBackground for the loader created in initLoader; the result comes back
        // through onLoadFinished.
        loaderManager.getLoader(getLoaderId()).forceLoad();
    }

    /**
     * @param firstDate
     *            yyyy-MM-dd HH:mm:ss
     */
    public abstract void fillStatistics(String firstDate, List<Statistics> list);

    /**
     * Must differ between adapters sharing one LoaderManager, or they would share a loader.
     */
    public abstract int getLoaderId();

    public interface OnDataReadyListener
    {
        void onDataReady(StatisticsBaseAdapter adapter, int sessionType);
    }

}
