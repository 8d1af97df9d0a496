/*
 * Shows the about screen: the app version label, a toolbar with an up arrow, and a list of four
 * contact rows built as maps and handed to AboutListviewAdspter. Each row map holds a display
 * title, an action code and an isshow flag. The adapter copies the code and title onto each row
 * view as tags, and the click listener here reads those tags back to choose an action. The WeChat
 * row copies its ID to the clipboard, the hotline row starts a phone call and the website row
 * opens a view intent. The email row's code falls to the default case and does nothing.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutActivity extends AppCompatActivity {
    Toolbar mToolbar;
    /**
     * Reads versionName from this package's PackageInfo and puts V in front of it, so a
     * versionName of 1.2 yields V1.2; if the lookup throws, the preset V1.0 is returned instead.
     */
    public String getVersion() {
        String versionName="V1.0";
        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
            versionName="V"+versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    ListView listView;
    TextView titleView;
    TextView verSion;
    /**
     * Holds one map per row, with the keys title, code and isshow; the isshow value must be an
     * Integer because the adapter casts it to int.
     */
    List<Map<String, Object>> menuList;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        listView = (ListView) findViewById(R.id.about_listview);
        titleView = (TextView) findViewById(R.id.textView2);
        verSion = (TextView) findViewById(R.id.about_version_lable);
        menuList = new ArrayList();
        mContext = this;
        verSion.setText(getVersion());
        mToolbar = (Toolbar) findViewById(R.id.include);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView.setText("关于我们");
        Map<String, Object> tmpMap = new ArrayMap<String, Object>();
        tmpMap.put("title", "微信 : "+ "wechat_example");
        tmpMap.put("code", "weixin");
        // An isshow of 0 keeps the row icon visible; the email row below uses 1, which the adapter
        // turns into INVISIBLE.
        tmpMap.put("isshow", 0);
        menuList.add(tmpMap);
        tmpMap = new ArrayMap<String, Object>();
        tmpMap.put("title", "官网 : " + "www.vendor.example");
        tmpMap.put("code", "guanwang");
        tmpMap.put("isshow", 0);
        menuList.add(tmpMap);
        tmpMap = new ArrayMap<String, Object>();
            tmpMap.put("title", "客服热线 : " +"000-00000000-000");
            tmpMap.put("code", "kefu");
            tmpMap.put("isshow", 0);
        menuList.add(tmpMap);

        tmpMap = new ArrayMap<String, Object>();
        tmpMap.put("title", "合作邮箱 : " +"contact@maker.example");
        tmpMap.put("code", "youxiang");
        tmpMap.put("isshow", 1);
        menuList.add(tmpMap);
        // The adapter keeps this same list, so rows appear in the order they were added: WeChat,
        // website, hotline, email.
        listView.setAdapter(new AboutListviewAdspter(mContext, menuList, true));
        listView.addFooterView(new ViewStub(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by the code tag that the adapter set on the row view, not by
                // position, so reordering the rows needs no change here.
                switch (view.getTag(R.id.tag_listview_button_code).toString()) {
                    case  "weixin":
                        // The text placed on the clipboard is the row title without its "微信 : "
                        // prefix.
                        String text=view.getTag(R.id.tag_listview_button_showtitle).toString().substring(5);
                        //获取剪贴板管理器：
                        ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText(null, text);
                        // 将ClipData内容放到系统剪贴板里。
                        cmb.setPrimaryClip(mClipData);
                        Toast.makeText(AboutActivity.this, "微信号已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
                        break;
                    case "kefu":
                        // ACTION_CALL dials at once instead of opening the dialer, and the number
                        // comes from this literal, not from the row title.
                        Intent intentphone = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + "00000000000");
                        intentphone.setData(data);
                        startActivity(intentphone);
                        break;
                    case  "guanwang":
                        Intent intentweb = new Intent();
                        intentweb.setAction("android.intent.action.VIEW");//意图的方式
                        Uri content_url = Uri.parse("http://www.vendor.example");
                        intentweb.setData(content_url);
                        startActivity(intentweb);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
