/*
 * Shows a pull-to-refresh feed, where each request runs on the shared ThreadPool, posts a JSON
 * body to the infoList endpoint and hands the response text to mHandler. The handler parses each
 * JSON record into an IInfoListViewItem according to its styleId. It merges each item into
 * viewItemsArraylists, the same list object the adapter displays, then refreshes the adapter and
 * ends the WsListView refresh. mAction decides the anchor: new records are fetched from the first
 * item's id and go to the top, while more records use the last item's id and are appended. The
 * list is guarded by the fragment's own monitor, which both getNewInfo and addRecordToList take.
 */
package com.brinovik.bigfish;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brinovik.bigfish.adapter.InfoListViewAdapter;
import com.brinovik.bigfish.inter.IInfoListViewItem;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bigfish.view.WsListView;
import com.brinovik.bin.WHttpURLConnection;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  动态功能 Fragment页面
 */
public class InfoFragment extends Fragment implements WsListView.OnRefreshListener  {


    // 标题名称参数
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys used by newInstance to store the two parameters and by onCreate to read them
     * back, so both sides must use these same constants.
     */
    private static final String ARG_PARAM2 = "param2";

    // 标题的名称
    private String mParam1;
    private String mParam2;

    // 刷新的Listview对象
    private WsListView listView;
    // ListView的数据内容对象
    private ArrayList<IInfoListViewItem> viewItemsArraylists;
    // ListView的数据适配器
    private InfoListViewAdapter listViewAdapter;
    // 标题不能滚动使用的文本对象
    private TextView mTvListview;

    // 获取新内容的类型
    private static int GET_NEW_DATA = 0;
    /**
     * These values are also sent to the server as the action field, as the strings 0 and 1, so
     * they carry meaning beyond this class.
     */
    private static int GET_MORE_DATA = 1;
    /**
     * The main thread writes this in onPullRefresh and onLoadingMore, while getNewInfo reads it on
     * a pool thread and the handler reads it when a response arrives, so the handler uses whatever
     * action is current at that moment.
     */
    private int mAction = GET_NEW_DATA;

    private Context mContext;

    // 获取信息成功
    private static final int SUCCESS_GET_NEW_INFO_LIST = 1;

    private int mScaledTouchSlop;
    private boolean mMoving;
    /**
     * Finger positions compared in needToUpdate, where a down minus up difference of at least
     * mScaledTouchSlop counts as an upward drag.
     */
    private float mDownY;
    private float mUpY;


    /**
     *  图片加载器
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public InfoFragment() {
        // Required empty public constructor
    }

    /**
     * 设置fragment的名称
      * @param param1
     * @param param2
     * @return
     */
    public static InfoFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments so the framework can restore them if it recreates the
        // fragment, and onCreate reads them back.
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // 接收处理线程通信内容
    private Handler mHandler = new Handler() {
        // The no-argument Handler runs handleMessage on the looper of the thread that created the
        // fragment, so the list and adapter are changed there and not on the pool thread.
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment has left its activity, and returning here
            // skips toasts and list updates that would need an activity.
            if (getActivity() == null) {   // 已离开页面，不再处理返回的内容
                return;
            }
            switch (msg.what) {
                // getNewInfo sends what 0 from its catch block, so any exception during the
                // request ends here, not only a timeout, and the refresh indicator is stopped.
                case 0:      // 返回请求超时的消息
                    Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_SHORT).show();
                    listView.completeRefresh();
                    break;
                case SUCCESS_GET_NEW_INFO_LIST:  // 成功获取到json的HTML，并进行json解析。

                    try {
                        // A non-200 response arrives as an empty string, which JSONArray rejects.
                        // That response therefore reaches the JSONException branch and shows the
                        // failure toast.
                        JSONArray jsonArray = new JSONArray(String.valueOf(msg.obj));
                        int iLen = jsonArray.length();
                        for(int i=0;i<iLen;i++) {

                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            String id= jsonObject.getString("id");
                            String title = jsonObject.getString("title");
                            String outline = jsonObject.getString("outline");
                            String pic1 = jsonObject.getString("picList");
                            Integer hits = jsonObject.getInt("hits");
                            Integer styleid = jsonObject.getInt("styleId");
                            Object dt = jsonObject.get("dt");   // 对于服务器的数据进行返回值

                            // The value in dt is cast to long and formatted as month, day, hour
                            // and minute. This formatted string is what addRecordToList compares,
                            // so two records within the same minute share a dt.
                            String fmt = "MM-dd HH:mm";
                            SimpleDateFormat sdf = new SimpleDateFormat(fmt);
                            String strDt = sdf.format(new Date((long)dt));

                            // styleId picks the map layout: styles 0 and 2 keep picList as one
                            // picture, and style 1 splits it into up to three.
                            IInfoListViewItem obj = null;
                            // 根据类型内容的不同获取对象信息
                            if(styleid==0) {
                                obj = new IInfoListViewItem(styleid, getHashMapFirstType(id, title, outline, strDt, pic1));
                            }
                            else if(styleid==1) {

                                // split takes a regex, so the pipe is escaped. For picList a|b
                                // only two parts exist, so pic_3 becomes an empty string, and a
                                // value with no pipe fills only pic_1.
                                String[] arrPic = pic1.split("\\|");
                                String pic_1 = arrPic[0];
                                String pic_2 = arrPic.length>1 ?  arrPic[1] : "" ;
                                String pic_3 = arrPic.length>2 ?  arrPic[2] : "" ;

                                obj = new IInfoListViewItem(styleid, getHashMapSecondType(id, title, outline, strDt, pic_1,pic_2,pic_3));
                            }
                            else if(styleid==2) {
                                obj = new IInfoListViewItem(styleid, getHashMapThreeType(id, title, outline, strDt, pic1));
                            }

                            // In GET_NEW_DATA each record is inserted at index 0 in turn, so the
                            // last element of the JSON array ends up at the top of the list.
                            addRecordToList(mAction, obj);
                        }
                        // The adapter is notified once after the loop instead of per record,
                        // because it holds the same list object that addRecordToList changed.
                        listViewAdapter.notifyDataSetChanged();  // 通知适配器数据的变化
                        listView.completeRefresh();

                        // An empty array is a valid response, so it still completes the refresh
                        // and only adds this notice.
                        if(iLen==0) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listView.completeRefresh();
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };

    /**
     * 将从服务器获取的数据内容添加到list中
     * @param posType
     * @param obj
     * @return
     */
    private synchronized boolean addRecordToList(int posType, IInfoListViewItem obj) {
        // The duplicate check scans only the run of items at the insertion end whose dt equals the
        // new record's dt, and skips the record if its id is among them. Example: the top two
        // items have dt X with ids a and b, and the third has dt Y. A new record with dt X and id
        // b is dropped, while id c is inserted at 0. A record with dt Y is inserted at once,
        // because the scan stops at the first item. The method is synchronized on the fragment,
        // the same lock getNewInfo takes.
        boolean bRet = false;

        String dt = obj.map.get("dt").toString();
        String id = obj.map.get("id").toString();

        ArrayList<String> lstID = new ArrayList<String>();

        // 根据查询方式获取信息内容
        if(posType==GET_NEW_DATA) {
            for (int i = 0; i < viewItemsArraylists.size(); i++) {

                String dtCur = viewItemsArraylists.get(i).map.get("dt").toString();
                String idCur = viewItemsArraylists.get(i).map.get("id").toString();
                if(dt.equals(dtCur)==true) {
                    lstID.add(idCur);
                }
                else {
                    break;
                }
            }
            // 如果该id没有被包含，添加到LIST中
            if(lstID.indexOf(id)==-1) {
                viewItemsArraylists.add(0, obj);
                bRet = true;
            }
        }
        else {
            // GET_MORE_DATA runs the same scan from the tail, so an older record is checked
            // against the last run of equal dt values and then appended at the end.
            for (int i = viewItemsArraylists.size()-1;i>=0;i--) {
                String dtCur = viewItemsArraylists.get(i).map.get("dt").toString();
                String idCur = viewItemsArraylists.get(i).map.get("id").toString();
                if(dt.equals(dtCur)==true) {
                    lstID.add(idCur);
                }
                else {
                    break;
                }
            }
            if(lstID.indexOf(id)==-1) {
                viewItemsArraylists.add(obj);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     *  创建Fragment邦定的内容，此处将初始化ImageLoader
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The stored context is used later by onCreateView for the touch slop and by the item
        // click for the detail Intent.
        mContext = getContext();
        mMoving = false;

        // 初始化ImageLoader加载缓存库
        File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "imageloader/Cache");
        // Configures the global ImageLoader singleton with at most 3 loader threads below normal
        // priority and a 2 MB (2 * 1024 * 1024 bytes) frequency-limited memory cache. It also sets
        // a disk cache under imageloader/Cache with MD5 file names, LIFO order so the newest
        // requests load first, and 5 s connect and 30 s read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(480, 800) // maxwidth, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
  .tasksProcessingOrder(QueueProcessingType.LIFO)  //设置图片下载和显示的工作队列排序
                .discCacheFileCount(100) //缓存的文件数量
                .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // Remove for release app
                .build();//开始构建
        ImageLoader.getInstance().init(config);
    }

    /**
     *  创建动态功能的Fragment控件
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 当前窗口
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // Scaled touch slop depends on screen density, so it is read from the context rather than
        // fixed.
        mScaledTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        mTvListview = (TextView)view.findViewById(R.id.tv_head_load);

        listView = (WsListView) view.findViewById(R.id.listView);
        // getDatas creates viewItemsArraylists and gives the adapter that same list, so it must
        // run before the first load below, whose getNewInfo reads the list.
        listViewAdapter = new InfoListViewAdapter(getContext(), getDatas());
        listView.setAdapter(listViewAdapter);
        listView.setOnRefreshListener(this);

        // 定义每个网页链接对应的内容对象
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click passes only the record's id, and InfoShowActivity reads it back from
                // the extras under the key id to load the detail.
                IInfoListViewItem item = (IInfoListViewItem) parent.getItemAtPosition(position);

                Bundle bundle = new Bundle() ;
                bundle.putString("id", item.map.get("id").toString());
                Intent intent = new Intent(mContext, InfoShowActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // 将获取到新内容的子线程提交到线程池中
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                getNewInfo();
            }
        };
        // The first load runs with mAction at its initial GET_NEW_DATA, and since the list is
        // still empty it sends an empty id.
        ThreadPool.mThreadPoolExecutor.execute(mRunnable);

        return view;
    }

    // 判断是否显示刷新标题
    private boolean needToUpdate()
    {
        // Example: with a slop of 16 px, a press at y 300 lifted at y 280 gives 20, which counts
        // as an upward move.
        boolean isMove = mDownY - mUpY >= mScaledTouchSlop ? true:false;
        boolean isTop = false;
        if(listView!=null && listView.getAdapter()!=null)
        {
            // getTop is the list's offset inside its parent, so this checks where the view sits,
            // not how far its rows are scrolled.
            int top = listView.getTop();
            isTop = top==0 ? true : false;
        }

        return isMove&&isTop ? true : false;
    }

    // 以列表第一条或最后一条的id为基准，向服务器请求信息列表
    private void getNewInfo() {

        // An empty id means no anchor, and it is sent when the list has no items yet.
        String id = "";

        // 与主线程添加记录互斥
        synchronized (this) {
            // 在没点击“获取最新信息”之前，viewItemsArraylists为空,size为0
            int size = viewItemsArraylists.size();

            // 有两种状态，第一根据第一条的id获取新记录；第二根据最后一条的id获取更多记录。
            if(size>0) {
                // 获取上次提取的内容列表
                IInfoListViewItem item;
                // Reading the first or last item under the same lock as addRecordToList keeps the
                // anchor consistent while the main thread may be inserting.
                if(mAction==GET_NEW_DATA) {
                    item = viewItemsArraylists.get(0);
                }
                else {
                    item = viewItemsArraylists.get(size - 1);
                }
                id = item.map.get("id").toString();
            }
        }


        try {
            // A random UUID is appended after the question mark, so each request URL differs.
            String address = PubConst.mApiHostUrl + "/info/infoList?" + UUID.randomUUID().toString();
            // Example: loading more after an item with id 42 sends id 42, action 1 and the user id
            // as a string, while a refresh for new records sends action 0.
            String postdata = new JSONObject()
                    .put("id", id)
                    .put("action", String.valueOf(mAction))
                    .put("userId", String.valueOf(PubUserInfo.getUserId()))
                    .toString();
            WHttpURLConnection objConn = new WHttpURLConnection(address, "POST",postdata);
            objConn.connect();

            String strRet;
            // Only the content of an HTTP 200 response is passed on, and any other status becomes
            // an empty string that the handler reports as a failure.
            if (objConn.getResponseCode() == HttpURLConnection.HTTP_OK)
                strRet = objConn.getResponseContent();
            else
                strRet = "";

            objConn.disconnect();

            // Message.obtain reuses pooled messages, and the result goes to handleMessage on the
            // handler's thread so no view is touched from the pool thread.
            Message msg = Message.obtain();
            msg.what = SUCCESS_GET_NEW_INFO_LIST;
            msg.obj = strRet;
            mHandler.sendMessage(msg);
        }
        catch(Exception e) {
            Log.e("ddd",e.toString());
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 返回数据信息的ArrayList内容
     * @return
     */
    private ArrayList<IInfoListViewItem> getDatas() {

        // Each call replaces the list. Only onCreateView calls it, and the adapter built there
        // keeps this instance.
        viewItemsArraylists = new ArrayList<>();

        return viewItemsArraylists;
    }

    // 获取第一类型消息
    private HashMap<String, Object> getHashMapFirstType(String id, String firstTheme, String info, String date, String pic1) {
        // Styles 0 and 2 store the heading under Theme while style 1 uses title. Every style
        // stores id and dt, which addRecordToList, getNewInfo and the item click read.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("Theme", firstTheme);
        hashMap.put("info", info);
        hashMap.put("dt", date);
        hashMap.put("pic1", pic1);
        return hashMap;
    }

    // 获取第二类型消息
    private HashMap<String, Object> getHashMapSecondType(String id, String title, String secondContent, String date, String pic1, String pic2, String pic3) {
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.put("id", id);
        hashMap.put("title", title);
        hashMap.put("info", secondContent);
        hashMap.put("dt", date);
        hashMap.put("pic1", pic1);
        hashMap.put("pic2", pic2);
        hashMap.put("pic3", pic3);
        return hashMap;
    }

    // 获取第三类型消息
    private HashMap<String, Object> getHashMapThreeType(String id, String threeTheme, String threeContent, String date, String pic1) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("dt", date);
        hashMap.put("Theme", threeTheme);
        hashMap.put("info", threeContent);
        hashMap.put("pic1", pic1);
        return hashMap;
    }

    /**
     *  拉动刷新的情况
     */
    @Override
    public void onPullRefresh() {
        // 延迟后提交数据加载任务
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread after the 1000 ms delay, so mAction changes only
                // when the delay ends, just before the task is queued.
                mAction = GET_NEW_DATA;
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getNewInfo();
                    }
                };
                ThreadPool.mThreadPoolExecutor.execute(mRunnable);
            }
        }, 1000);
    }

    /**
     * 加载更多内容的信息
     */
    @Override
    public void onLoadingMore() {
        // 延迟后提交数据加载任务
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Switching to GET_MORE_DATA makes getNewInfo anchor on the last item and the
                // handler append the results.
                mAction = GET_MORE_DATA;

                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getNewInfo();
                    }
                };
                ThreadPool.mThreadPoolExecutor.execute(mRunnable);
            }
        }, 1000);
    }


    /**
     * Unlike the two listener callbacks, this starts getNewInfo at once with whatever mAction is
     * current, and it also shows the header text.
     */
    public void onLoad(boolean isRefresh) {

        // 当显示拉动时，将获取最新的数据列表，如果未显示，则只提示
        if (isRefresh) {
            mTvListview.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, "refresh", Toast.LENGTH_SHORT).show();
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    getNewInfo();
                }
            };
            ThreadPool.mThreadPoolExecutor.execute(mRunnable);
        }
        else {
            Toast.makeText(mContext, "no", Toast.LENGTH_SHORT).show();
        }
    }

    // 与宿主Activity交互的回调接口
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
