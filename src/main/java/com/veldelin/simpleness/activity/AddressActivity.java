/*
 * Lets the user drill down through three region levels (1 province, 2 city, 3 district) and
 * returns the chosen name to the caller. Each level is fetched with a cookie GET on a pool thread
 * and parsed into the shared data field. A message to mHandler then caches that level and shows
 * it. A level that comes back empty, or a tap on a level-3 entry, ends the activity with
 * RESULT_OK, the name and the caller's position. The back button steps up one level, or finishes
 * at level 1.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.AddressAdapter;
import com.veldelin.simpleness.entity.Address;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.util.ArrayList;

public class AddressActivity extends BaseActivity {
    private ListView addressList;
    private TextView txtName;
    private AddressAdapter addressAdapter;
    /**
     * Written by the worker thread and read by mHandler; null means the last request failed.
     */
    private ArrayList<Address> data;
    /**
     * The list the adapter displays; the three lists below cache each level so the back button can
     * restore it.
     */
    private ArrayList<Address> addressData = new ArrayList<Address>();
    private ArrayList<Address> proviceData= new ArrayList<Address>();
    private ArrayList<Address> cityData= new ArrayList<Address>();
    private ArrayList<Address> areaDara= new ArrayList<Address>();
    private TextView  back_level;
    /**
     * Taken from the "position" extra (-1 when absent) and sent back unchanged in the result.
     */
    private int  txtpostion;
    private final int  getAddressInfo = 1;

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case getAddressInfo:
                    Bundle b = msg.getData();
                    if (b != null) {
                        // flag names the level the data belongs to; address is the name of the
                        // entry whose children were requested.
                        int flag=b.getInt("flag");
                        String address =b.getString("address");
                        if(data==null){
                            // The request failed: the current list stays on screen.
                        }else if(data.size()>0){
                            // The fetched list is cached for its level, the adapter is switched to
                            // that level, and then the list is copied into the displayed list.
                            if (1==flag) {
                                proviceData.clear();
                                proviceData.addAll(data);
                                addressAdapter.setFlag(1);

                            }else if(2==flag){
                                cityData.clear();
                                cityData.addAll(data);
                                addressAdapter.setFlag(2);
                            }else{
                                areaDara.clear();
                                areaDara.addAll(data);
                                addressAdapter.setFlag(3);
                            }
                            addressData.clear();
                            addressData.addAll(data);
                            addressAdapter.notifyDataSetChanged();
                        }else{
                            // An empty child list means there is no deeper level, so the tapped
                            // parent's name is returned; tapping a city with no districts returns
                            // the city name.
                            getSelectAddress(address);
                        }


                    }
                    // Runs for every message, including failed requests, so the dialog never stays
                    // open.
                    if(!DialogUtils.isDissMissLoading()){
                        DialogUtils.dismissLoading();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_perfect_info);
        txtpostion = this.getIntent().getIntExtra("position", -1);
        iniView();
        initData();

    }
    private void iniView(){
        addressList=(ListView)findViewById(R.id.list);
        txtName=(TextView)findViewById(R.id.title);
        back_level=(TextView)findViewById(R.id.drawable_left);
        addressAdapter=new AddressAdapter(this,addressData);
        addressList.setAdapter(addressAdapter);

    }

    private void initData(){
        txtName.setText("选择地区");
        // Shows cached provinces when available; otherwise it requests level 1 with an empty id
        // and name.
        if(proviceData!=null&&proviceData.size()>0){
            addressData.clear();
            addressData.addAll(proviceData);
            addressAdapter.setFlag(1);
            addressAdapter.notifyDataSetChanged();
        }else {
            requesAddress(1,"","");
        }
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter's flag gives the level on screen; a tap loads the next level by the
                // entry's id and shows the entry's name as the title.
                if(1==addressAdapter.getFlag()){
                    txtName.setText(addressData.get(position).name);
                    requesAddress(2,addressData.get(position).id,addressData.get(position).name);
                }else if(2==addressAdapter.getFlag()){
                    txtName.setText(addressData.get(position).name);
                    requesAddress(3,addressData.get(position).id,addressData.get(position).name);
                }else{
                    // At level 3 the tapped name is returned directly, with no further request.
                    getSelectAddress(addressData.get(position).name);
                }
            }
        });
        back_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1==addressAdapter.getFlag()){
                    AddressActivity.this.finish();
                }else if(2 == addressAdapter.getFlag()) {
                    addressData.clear();
                    addressData.addAll(proviceData);
                    txtName.setText("选择地区");
                    addressAdapter.setFlag(1);
                    addressAdapter.notifyDataSetChanged();
                }else{
                    addressData.clear();
                    addressData.addAll(cityData);
                    txtName.setText("选择地区");
                    addressAdapter.setFlag(2);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });
    }
/**
 * 获取选择后的地址信息
 */
private void getSelectAddress(String address){
    // Result extras: "position" echoes the caller's value and "selectinfo" carries the chosen
    // name.
    Intent intent=new Intent(this,PerfectInfoActivity.class);
    intent.putExtra("position",txtpostion);
    intent.putExtra("selectinfo",address);
    setResult(RESULT_OK,intent);
    AddressActivity.this.finish();
}

    /**
     *
     * @param flag  1为省，2为市，3为区
     */
    private void requesAddress(final int flag,final String id,final String address){

        String url = null;
        // Level 1 uses the fixed province URL; levels 2 and 3 both use getCityUrl with the parent
        // id.
        if(1==flag){
            url=UrlHelper.getProvinceUrl;
        }else{
            url=UrlHelper.getCityUrl(id);
        }
        DialogUtils.loading(this, "正在加载");
        final String finalUrl = url;
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.doCookieGet(AddressActivity.this, finalUrl);
                // The previous list is cleared first. When result is null, data is set to null.
                if(data!=null&&data.size()>0){
                    data.clear();
                }
                if(result!=null){
                    // The flag is passed to the parser so it reads the response as that level.
                    data= JsonParse.getAddress(result, flag);
                }else{
                    data=null;
                }
                Message msg=new Message();
                Bundle bundle=new Bundle();
                // The handler needs the flag to pick the cache, and the name to return if the list
                // is empty.
                bundle.putInt("flag",flag);
                bundle.putString("address",address);
                msg.setData(bundle);
                msg.what=getAddressInfo;
                mHandler.sendMessage(msg);
            }
        });
    }
}
