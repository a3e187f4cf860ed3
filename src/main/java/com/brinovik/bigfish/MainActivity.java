/*
 * Entry screen with three tabs that swap fragments into main_content: news through InfoFragment,
 * the class list through PlatformFragment and chats through CommuicateFragment. On start it loads
 * the last saved user from local storage into PubUserInfo, so other screens see the earlier login.
 * It also receives picked classes from PlatformFragment through OnPlatformFragmentInteraction and
 * opens ClassActivity for each one.
 */
package com.brinovik.bigfish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brinovik.bigfish.entity.EptNewClassMediaInfo;
import com.brinovik.bigfish.inter.OnPlatformFragmentInteraction;
import com.brinovik.bigfish.pub_info.PubUserInfo;

/**
 * 应用的入口：资讯、课程、交流三个页签
 */
public class MainActivity extends AppCompatActivity implements OnPlatformFragmentInteraction {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 恢复上次保存的用户信息
        PubUserInfo.setUserInfo(this,
                PubUserInfo.readUserInfoFromLocal(this, "userId", ""),
                PubUserInfo.readUserInfoFromLocal(this, "nickName", ""),
                PubUserInfo.readUserInfoFromLocal(this, "signature", ""));

        // Each click builds a new fragment and replaces the current one. A tab's page is therefore
        // rebuilt every time it is chosen, and the class tab fetches its list again.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_info:
                        showTab(InfoFragment.newInstance("资讯", ""));
                        break;
                    case R.id.tab_class:
                        showTab(new PlatformFragment());
                        break;
                    case R.id.tab_group:
                        showTab(new CommuicateFragment());
                        break;
                }
            }
        };
        findViewById(R.id.tab_info).setOnClickListener(tabListener);
        findViewById(R.id.tab_class).setOnClickListener(tabListener);
        findViewById(R.id.tab_group).setOnClickListener(tabListener);

        // Only on a fresh start. After recreation the fragment manager restores the tab that was
        // shown, and adding news here would replace it.
        if (savedInstanceState == null) {
            showTab(InfoFragment.newInstance("资讯", ""));
        }
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * 打开选中的课程
     * @param item
     */
    @Override
    public void onPlatformFragmentInteraction(EptNewClassMediaInfo item) {
        // The class ID and its group name are passed as the "id" and "titleName" extras.
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getID());
        bundle.putString("titleName", item.getGroupName());
        Intent intent = new Intent(this, ClassActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
