/*
 * Fetches the class list from the server and shows it, handing a tapped class to the host
 * activity. onCreateView builds the adapter over mDatas and queues loadClassList on the shared
 * ThreadPool. That worker posts the request, builds one entry per JSON element, downloads each
 * class picture and sends the finished list to mHandler. mHandler runs on the main thread and
 * either appends the list to mDatas and refreshes the adapter, or shows a timeout toast for any
 * failure. The host activity must implement OnPlatformFragmentInteraction, since onAttach casts
 * the context to it.
 */
package com.brinovik.bigfish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovik.bigfish.adapter.NewClassMediaListAdapter;
import com.brinovik.bigfish.entity.EptNewClassMediaInfo;
import com.brinovik.bigfish.inter.OnPlatformFragmentInteraction;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bin.HttpUtils;
import com.brinovik.bin.WHttpURLConnection;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程列表 Fragment页面，选中的课程交给宿主Activity
 */
public class PlatformFragment extends Fragment {

    /**
     * Message code for a loaded list; code 0 is used for every kind of failure.
     */
    private static final int SUCCESS_GET_CLASS_LIST = 1;

    private OnPlatformFragmentInteraction mListener;
    /**
     * The same list is shared with the adapter, so rows appear by appending here and calling
     * notifyDataSetChanged.
     */
    private ArrayList<EptNewClassMediaInfo> mDatas = new ArrayList<>();
    private NewClassMediaListAdapter mAdapter;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment has left its activity; this check keeps the
            // toast and list update from running without a context.
            if (getActivity() == null) {   // 已离开页面，不再处理返回的内容
                return;
            }
            switch (msg.what) {
                case 0:      // 返回请求超时的消息
                    Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS_GET_CLASS_LIST:
                    // Appends rather than replaces, so each load adds its items after any already
                    // present.
                    mDatas.addAll((ArrayList<EptNewClassMediaInfo>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here, at attach time, instead of at
        // the first tap.
        mListener = (OnPlatformFragmentInteraction) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_platform, container, false);

        mAdapter = new NewClassMediaListAdapter(getContext(), mDatas);
        ListView listView = (ListView) view.findViewById(R.id.class_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item of the tapped row, cast to the class entry type, goes straight to the
                // host activity.
                mListener.onPlatformFragmentInteraction((EptNewClassMediaInfo) parent.getItemAtPosition(position));
            }
        });

        ThreadPool.mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadClassList();
            }
        });
        return view;
    }

    // 向服务器请求课程列表，并下载每个课程的图片
    private void loadClassList() {
        try {
            String address = PubConst.mApiHostUrl + "/class/classList?" + UUID.randomUUID().toString();
            // The body is an empty JSON object, so the request sends no parameters.
            WHttpURLConnection objConn = new WHttpURLConnection(address, "POST", "{}");
            objConn.connect();
            String strRet = "";
            if (objConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                strRet = objConn.getResponseContent();
            }
            objConn.disconnect();
            // An empty reply covers both a non-200 status and an empty body. Both are reported as
            // a timeout.
            if (strRet.equals("")) {
                mHandler.sendEmptyMessage(0);
                return;
            }

            ArrayList<EptNewClassMediaInfo> lstClass = new ArrayList<>();
            // The reply must be a JSON array of objects that carry id, className, mainTeacher,
            // classPrimaryIntro and mainPic. If any key is missing, the whole load throws and
            // reports a timeout, with no partial list.
            JSONArray jsonArray = new JSONArray(strRet);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                EptNewClassMediaInfo item = new EptNewClassMediaInfo(jsonObject.getString("id"),
                        jsonObject.getString("className"), jsonObject.getString("mainTeacher"));
                item.setPrimaryCon(jsonObject.getString("classPrimaryIntro"));
                item.setImgURL(jsonObject.getString("mainPic"));
                // Pictures are downloaded one after another on this worker thread, so the list
                // appears only after the last download ends.
                item.setGroupIcon(HttpUtils.loadBitmapFromUrl(item.getImgURL()));
                lstClass.add(item);
            }

            Message msg = Message.obtain();
            msg.what = SUCCESS_GET_CLASS_LIST;
            msg.obj = lstClass;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.e("ddd", e.toString());
            mHandler.sendEmptyMessage(0);
        }
    }
}
