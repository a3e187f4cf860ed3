/*
 * Builds the communication tab. It inflates the layout, pads its toolbar by the status bar height,
 * wires a button that opens ChatActivity with fixed extras, and fills a ListView through
 * GroupAdapter with a fixed list of two EptGroup entries. All of this happens in onCreateView, so
 * the list is rebuilt each time the view is recreated.
 */
package com.brinovik.bigfish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.brinovik.bigfish.adapter.GroupAdapter;
import com.brinovik.bigfish.entity.EptGroup;

import java.util.ArrayList;

public class CommuicateFragment extends Fragment {

    private Button groupBtn;
    TabHost mTabHost;

    private GroupAdapter mGroupAdaptor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_communicate, container, false);

        // getIdentifier returns 0 when the platform has no status_bar_height dimension, so the
        // padding step is skipped instead of reading an invalid resource id.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0){
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            RelativeLayout rlToolBar = (RelativeLayout)view.findViewById(R.id.toolbar_head);
            // Top padding equal to the status bar height keeps the toolbar content below the
            // status bar, and the other three sides stay at 0.
            rlToolBar.setPadding(0, statusBarHeight, 0, 0);
        }

        groupBtn = (Button) view.findViewById(R.id.btn_group);
        groupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras travel in one Bundle under the keys ChatName, Type and ID, so the
                // reading side in ChatActivity has to use the same key names and types: Type is an
                // int and the other two are strings.
                Bundle bundle = new Bundle() ;
                bundle.putString("ChatName","333");
                bundle.putInt("Type", 3343);
                bundle.putString("ID", "4545");
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        EptGroup gh1 = new EptGroup();
        gh1.setID("333");
        gh1.setGroupName("java技术开发群3");
        gh1.setGroupLastInfo("讨论JAVA开发技术");
        // Both groups are added before the adapter is built below, which receives the list at
        // construction, so a later change to the list would need notifyDataSetChanged on
        // mGroupAdaptor to show.
        ArrayList<EptGroup> groupInfos = new ArrayList<>();
        groupInfos.add(gh1);
        EptGroup gh2 = new EptGroup();
        gh2.setID("444");
        gh2.setGroupName("web前端技术讨论群");
        gh2.setGroupLastInfo("讨论javascript, css, html等开发技术");
        groupInfos.add(gh2);
        mGroupAdaptor = new GroupAdapter(getActivity(),groupInfos);
        ListView groupList = (ListView)view.findViewById(R.id.group_list);
        groupList.setAdapter(mGroupAdaptor);
        return view;
    }

    private void loadGroupData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    EptGroup group = new EptGroup();
                    group.setGroupIcon(null);
                    group.setGroupName("java技术开发群");
                    group.setGroupLastInfo("讨论JAVA开发技术");

                }
                catch (Exception ex){
                    System.out.println(ex.toString());
                }
            }
        }).start();
    }

}
