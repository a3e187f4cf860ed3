/*
 * Shows one class: its name comes from the intent, while the outline, teacher, price, main picture
 * and document list are fetched from the server when the screen opens. Two OkHttp requests start
 * at the end of onCreate, and a third, for the picture, is chained from the class-info reply.
 * Their callbacks run on OkHttp threads and only post messages to mHandler, which updates views on
 * the main thread. The subscribe button opens OrderActivity with the current m_price, the favorite
 * button asks for confirmation and then posts on a pool thread, and tapping a document opens
 * PageShowActivity.
 */
package com.brinovik.bigfish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovik.bigfish.adapter.DocAdapter;
import com.brinovik.bigfish.entity.EptDoc;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bin.ListViewUtils;
import com.brinovik.bin.WAlertDialog;
import com.brinovik.bin.WHttpURLConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassActivity extends AppCompatActivity {

    /**
     * Message codes for mHandler; code 0 is posted for request failures and shows the timeout
     * toast.
     */
    private static final int SUCCESS_GET_CLASS_INFO = 1;
    private static final int SUCCESS_GET_DOC_LIST = 2;
    private static final int SUCCESS_DOWNLOAD_PIC = 3;
    private static final int SUCCESS_ADD_2_FAVORITE = 4;

    /**
     * Backing list for mDocAdaptor; doc-list replies append to it and nothing clears it.
     */
    private ArrayList<EptDoc> lstData;
    private DocAdapter mDocAdaptor;
    private ListView mListView;
    private String mId;
    private String mTitleName;
    private Context mContext;
    private TextView m_tvTeacher;

    /**
     * Price forwarded to OrderActivity; it stays "300" until the class-info reply replaces it, so
     * a subscribe tap before that reply arrives sends "300".
     */
    private String m_price = "300";


    /**
     * Set by the list's touch listener; an item click opens a document only while this is false.
     */
    private boolean mMoving;

    private Handler mHandler = new Handler()
    {
        // Runs on the main thread that created the activity, so it may touch views; every network
        // callback reaches the UI only through here.
        public void handleMessage(Message msg)
        {
            switch(msg.what){
                case SUCCESS_GET_CLASS_INFO:
                {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        // The values of id and className are unused, but getString throws if
                        // either key is missing, and that skips the whole update below.
                        jsonObject.getString("id");
                        jsonObject.getString("className");
                        final String mainPic = jsonObject.getString("mainPic");
                        final String mainTeacher = jsonObject.getString("mainTeacher");
                        final String outline = jsonObject.getString("classPrimaryIntro");
                        // From here on, subscribe taps forward this server price instead of the
                        // default.
                        m_price = jsonObject.getString("price");

                        // The outline view is resolved from its resource name at run time rather
                        // than through R.id.
                        TextView objOutline = (TextView)findViewById(getResources().getIdentifier("outline_info", "id", getPackageName()));

                        objOutline.setText(outline);


                        m_tvTeacher.setText("主讲：" + mainTeacher);

                        // The picture URL is known only once this reply arrives, so the download
                        // is chained from here; its bitmap returns as SUCCESS_DOWNLOAD_PIC.
                        downloadPic("class_main_pic", mainPic);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case SUCCESS_GET_DOC_LIST:
                {
                    try {
                        // Each element must be an object with id and docTitle; a missing key
                        // throws and ends the loop, and the docs already appended stay in the
                        // list.
                        JSONArray jsonArray = new JSONArray(String.valueOf(msg.obj));
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            String idDoc = jsonObject.getString("id");
                            String docTitle = jsonObject.getString("docTitle");
                            EptDoc oneDoc = new EptDoc();
                            oneDoc.setDocTitle(docTitle);
                            oneDoc.setId(idDoc);
                            lstData.add(oneDoc);
                        }

                        // Called after the new rows are in lstData and before the adapter is
                        // notified.
                        ListViewUtils.setListViewHeightBasedOnChildren(mListView);
                        mDocAdaptor.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case SUCCESS_DOWNLOAD_PIC:
                {
                    Bundle b = msg.getData();

                    String id = b.getString("id");
                    // The Bundle carries the target view's resource name, for example
                    // "class_main_pic", which is resolved back to a view here.
                    ImageView imgView = (ImageView)findViewById(getResources().getIdentifier(id, "id", getPackageName()));


                    // msg.obj is null when BitmapFactory could not decode the bytes, and that
                    // clears the image.
                    imgView.setImageBitmap((Bitmap) msg.obj);
                }
                break;

                case SUCCESS_ADD_2_FAVORITE:
                {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        // Only "1" (added) and "2" (already a favorite) show a toast; any other
                        // value shows nothing.
                        String retValue = jsonObject.getString("retValue");

                        if (retValue.equals("1")) {
                            Toast.makeText(mContext, "已经添加到我的收藏", Toast.LENGTH_LONG).show();
                        } else if (retValue.equals("2")) {
                            Toast.makeText(mContext, "你已经收藏过这个课程!", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when add2MyFavorite got a non-200 status and posted an
                        // empty body.
                        Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                // Posted by every onFailure callback and by the catch in add2MyFavorite.
                case 0:
                {
                    Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        // Used for the toasts and for the intents that start other activities.
        mContext = getBaseContext();

        // The launching intent must carry id and titleName; mId goes into every request below.
        Bundle bd = getIntent().getExtras();
        mId = bd.getString("id");
        mTitleName = bd.getString("titleName");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);

        m_tvTeacher = (TextView) findViewById(R.id.group_intro_Info);



        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // onMenuItemClick is a field initialized when the activity is constructed, so it is
        // already set here.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        // 课程名称
        TextView tvClassName = (TextView) findViewById(R.id.class_name);
        tvClassName.setText(mTitleName);

        // 课程预定
        Button btnSubscribe = (Button) findViewById(R.id.subscribe);
        btnSubscribe.setOnClickListener(
                new Button.OnClickListener(){
                    public void onClick(View v){
                        // Sends the class id, the class type constant, the title and the latest
                        // m_price.
                        Bundle data = new Bundle();
                        data.putString("id", mId);
                        data.putString("type", PubConst.CLASS_TYPE);
                        data.putString("productName", mTitleName);
                        data.putString("price", m_price);
                        Intent intent = new Intent(getBaseContext(), OrderActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                }
        );


        // 课程收藏
        Button btnFavorite = (Button) findViewById(R.id.favorite);
        btnFavorite.setOnClickListener(
                new Button.OnClickListener(){
                    public void onClick(View v){

                        final WAlertDialog selfDialog = new WAlertDialog(ClassActivity.this);
                        selfDialog.setTitle("提示");
                        selfDialog.setMessage("添加到我的收藏夹?");
                        selfDialog.setYesOnclickListener("确定", new WAlertDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                // The dialog closes first; the request then runs on a pool thread
                                // because add2MyFavorite does blocking network work.
                                selfDialog.dismiss();
                                Runnable mRunnable = new Runnable() {
                                    //重写run()方法，具体实现
                                    public void run() {
                                        add2MyFavorite();
                                    }
                                };
                                ThreadPool.mThreadPoolExecutor.execute(mRunnable);
                            }
                        });
                        selfDialog.setNoOnclickListener("取消", new WAlertDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                selfDialog.dismiss();
                            }
                        });
                        selfDialog.show();
                    }
                });

        // The list and adapter are created before the requests at the end of onCreate start, so a
        // doc-list reply always finds them.
        lstData = new ArrayList<EptDoc>();
        mDocAdaptor = new DocAdapter(this, lstData);

        mListView = (ListView) findViewById(R.id.doc_list);
        mListView.setAdapter(mDocAdaptor);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens a document only if the last touch action seen was ACTION_UP.
                if (!mMoving) {
                    EptDoc doc = (EptDoc) parent.getItemAtPosition(position);

                    Bundle data = new Bundle();
                    data.putString("id", doc.getId());
                    Intent intent = new Intent(mContext, PageShowActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE set mMoving and UP clears it; other actions, such as
                // ACTION_CANCEL, leave it unchanged.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMoving = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMoving = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mMoving = false;
                        break;
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });

        try {
            // The current time text is appended as the query, so the URL changes per call; the
            // body is a JSON object holding only the class id.
            final String url  = PubConst.mApiHostUrl + "/class/classInfo?" + new Date().toString();
            OkHttpClient client = new OkHttpClient();
            String strInfo = "{\"id\":\"" + mId + "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strInfo);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure shows the timeout toast through code 0.
                    mHandler.sendEmptyMessage(0);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("ss", "callback thread id is " + Thread.currentThread().getId());
                    // The body is read whatever the HTTP status; a reply that is not JSON fails to
                    // parse in the handler and is only logged.
                    String strRet = response.body().string();

                    Message msg = Message.obtain();
                    msg.what = SUCCESS_GET_CLASS_INFO;
                    msg.obj = strRet;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same request pattern as the class-info call; its reply fills the document list.
            final  String url  = PubConst.mApiHostUrl + "/doc/getOneClassDocList?" + new Date().toString();
            OkHttpClient client = new OkHttpClient();
            String strInfo = "{\"id\":\"" + mId + "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strInfo);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(0);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("ss", "callback thread id is " + Thread.currentThread().getId());
                    String strRet = response.body().string();

                    Message msg = Message.obtain();
                    msg.what = SUCCESS_GET_DOC_LIST;
                    msg.obj = strRet;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem){
            // Only action_settings produces a toast, and the listener returns true for every item.
            String msg = "";
            switch (menuItem.getItemId()) {
                case R.id.action_settings:
                    msg += "Click setting";
                    break;
            }

            if (!msg.equals("")) {
                Toast.makeText(ClassActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    private void add2MyFavorite() {

        // With an empty user id nothing is sent and no message is posted.
        String userId = PubUserInfo.getUserId();
        if (userId.equals("")) {
            return;
        }

        String strProductName = mTitleName;
        try {
            // If encoding fails, the raw title is sent.
            strProductName = URLEncoder.encode(mTitleName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String baseUrl = PubConst.mApiHostUrl + "/favorite/app/add2MyFavorite?" + UUID.randomUUID().toString();
            // Hand-built JSON; the title was URL-encoded first, so a double quote in it becomes
            // %22 and cannot end the string early.
            String param = "{\"id\":\"" + mId
                    + "\",\"type\":\"" + PubConst.FAVORITE_PLATFORM
                    + "\",\"favoriteName\":\"" + strProductName
                    + "\",\"userId\":\"" + userId
                    +  "\"}";
            WHttpURLConnection objConn = new WHttpURLConnection(baseUrl, "POST", param);

            objConn.connect();
            String strRet = "";
            // A non-200 status leaves strRet empty, which the handler turns into the
            // request-failed toast.
            if (objConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                strRet = objConn.getResponseContent();
            }
            objConn.disconnect();

            Message msg = Message.obtain();
            msg.what = SUCCESS_ADD_2_FAVORITE;
            msg.obj = strRet;
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            Log.e("ddd", e.toString());
            // Exceptions are reported as code 0, which shows the timeout toast.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Fetches url asynchronously with a GET and posts the decoded Bitmap, with the target view's
     * resource name, as SUCCESS_DOWNLOAD_PIC; a failure posts code 0.
     */
    public void downloadPic(final String imgViewId, String url) {
        OkHttpClient okHttpClient = new OkHttpClient();

        final Request request = new Request.Builder()
                .url(url)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // bytes() reads the whole body into memory before decoding.
                byte[] pictureBytes = response.body().bytes();

                // decodeByteArray returns null for data it cannot decode.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0 , pictureBytes.length);

                Message message = mHandler.obtainMessage();
                message.obj = bitmap;

                Bundle b = new Bundle();
                b.putString("id", imgViewId);
                message.setData(b);

                message.what = SUCCESS_DOWNLOAD_PIC;
                mHandler.sendMessage(message);
            }
        });
    }
}
