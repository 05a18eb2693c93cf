/*
 * Backs a profile-completion form in which getItemViewType turns each PerfectInfo entry into one
 * of three row kinds: a tappable row that opens a picker screen, a single EditText, or a photo
 * slot. Edits flow back into the shared data list. The text watcher writes trimmed input into
 * value, and the delete button clears imageUrl, so the list itself holds the current form state.
 * Photo rows open a gallery-or-camera dialog through openCamera. Before those launches the row
 * index is stored with setPhotoPosition, and the host activity can read it back through
 * getPhotoPosition. Launches use request codes 3 for pickers, 8 for the gallery, 7 for the camera,
 * and 5 or 1 for the camera permission.
 */
package com.veldelin.simpleness.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.AddressActivity;
import com.veldelin.simpleness.activity.NeedPerfectInfoActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PerfectInfoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list itself, not a copy; rows read and write its elements directly, so changes
     * made here are visible to every other holder of the list.
     */
    public ArrayList<PerfectInfo> data;
    /**
     * Host screen that receives every startActivityForResult and requestPermissions call;
     * openCamera and camera also fill in its sdCardPath, fileUtils and temp fields.
     */
    private PerfectInfoActivity activity;
    private Context context;
    /**
     * Index of the photo row waiting for a gallery, camera or permission result; -1 until
     * setPhotoPosition is first called.
     */
    private int position = -1;
    /**
     * Request code sent with the CAMERA permission request from a photo row's take button; the
     * dialog's camera option uses 1 instead.
     */
    public static int CAMERA_PERMISSION = 5;

    /**
     * Keys that pick a row's kind: AGE, DEGREE and CITY entries become picker rows, and MOBILE, QQ
     * and POSTCODE edit rows get numeric input.
     */
    public final String AGE = "age";
    public final String DEGREE = "degree";
    public final String CITY = "city";
    public final String IDNO = "IDNo";
    public final String POSTCODE = "postcode";
    public final String MOBILE = "mobile";
    public final String QQ = "QQ";

    /**
     * context is used to inflate rows, build intents and check permissions, while activity is the
     * target of every launch.
     */
    public PerfectInfoAdapter(Context context, PerfectInfoActivity activity, ArrayList<PerfectInfo> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // imageType takes precedence over key, so an image entry keyed "age" still becomes a photo
        // row; otherwise AGE, DEGREE and CITY give 1, and every other key, null included, gives 2.
        if (data.get(position).imageType) {
            return 3;
        } else {
            String key = data.get(position).key;
            return AGE.equals(key) || DEGREE.equals(key) ||
                    CITY.equals(key) ? 1 : 2;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderFirstType viewHolderFirstType = null;
        ViewHolderSecondType viewHolderSecondType = null;
        ViewHolderThirdType viewHolderThirdType = null;
        // convertView is not reused: each call inflates a fresh layout for the row's type, so the
        // listeners below are attached to new views every time.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                convertView = mInflater.inflate(R.layout.item_perfect_first_type, parent, false);
                viewHolderFirstType = new ViewHolderFirstType();
                viewHolderFirstType.rel_info = (RelativeLayout) convertView.findViewById(R.id.rel_info);
                viewHolderFirstType.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                viewHolderFirstType.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
                break;
            case 2:
                convertView = mInflater.inflate(R.layout.item_perfect_second_type, parent, false);
                viewHolderSecondType = new ViewHolderSecondType();
                viewHolderSecondType.edt_value = (EditText) convertView.findViewById(R.id.edt_value);

                // Mobile, QQ and postcode rows accept digits only; every edit row is capped at 50
                // characters either way.
                if (MOBILE.equals(data.get(position).key) || QQ.equals(data.get(position).key)
                        || POSTCODE.equals(data.get(position).key)) {
                    viewHolderSecondType.edt_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                    viewHolderSecondType.edt_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                } else {
                    viewHolderSecondType.edt_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                }

                break;
            case 3:
                convertView = mInflater.inflate(R.layout.item_perfect_third_type, parent, false);
                viewHolderThirdType = new ViewHolderThirdType();
                viewHolderThirdType.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                viewHolderThirdType.img_take = (ImageView) convertView.findViewById(R.id.img_take);
                viewHolderThirdType.rel_photo = (RelativeLayout) convertView.findViewById(R.id.rel_photo);
                viewHolderThirdType.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
                viewHolderThirdType.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
        }
        switch (type) {
            case 1:
                // Status "2" appends the (非必填) marker to the label; any other status, null
                // included, shows the plain name.
                if ("2".equals(data.get(position).status)) {
                    viewHolderFirstType.txt_name.setText(data.get(position).name + "(非必填)");
                } else {
                    viewHolderFirstType.txt_name.setText(data.get(position).name);
                }
                viewHolderFirstType.txt_value.setText(data.get(position).value);

                viewHolderFirstType.rel_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each picker passes its row position as an extra under request code 3;
                        // age and degree share NeedPerfectInfoActivity and differ only by flag,
                        // false for age and true for degree, while city opens AddressActivity.
                        if (AGE.equals(data.get(position).key)) {
                            Intent intent = new Intent(context, NeedPerfectInfoActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("flag", false);
                            activity.startActivityForResult(intent, 3);
                        } else if (DEGREE.equals(data.get(position).key)) {
                            Intent intent = new Intent(context, NeedPerfectInfoActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("flag", true);
                            activity.startActivityForResult(intent, 3);
                        } else if (CITY.equals(data.get(position).key)) {

                            Intent intent = new Intent(context, AddressActivity.class);
                            intent.putExtra("position", position);
                            activity.startActivityForResult(intent, 3);
                        }
                    }
                });

                break;
            case 2:
                // Edit rows put the label into the hint instead of a separate TextView, so the
                // label shows only while the field is empty.
                String txtString = "";
                if ("2".equals(data.get(position).status)) {
                    txtString = "(非必填)";
                }
                viewHolderSecondType.edt_value.setHint(data.get(position).name + txtString);
                // A null or empty value leaves the field blank so the hint stays visible.
                if (!TextUtils.isEmpty(data.get(position).value)) {
                    viewHolderSecondType.edt_value.setText(data.get(position).value);
                }
                viewHolderSecondType.edt_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change writes the trimmed text back into the entry, so typing " 12
                        // " stores "12"; the data list, not the view, holds the value that is read
                        // later.
                        data.get(position).value = s.toString().trim();
                    }
                });

                break;
            case 3:
                if ("2".equals(data.get(position).status)) {
                    viewHolderThirdType.txt_name.setText(data.get(position).name + "(非必填)");
                } else {
                    viewHolderThirdType.txt_name.setText(data.get(position).name);
                }

                // A non-empty imageUrl shows the photo container, loaded by Glide with a
                // placeholder and an error image, and hides the take button; an empty or null URL
                // shows only the take button.
                if (!TextUtils.isEmpty(data.get(position).imageUrl)) {
                    Glide.with(viewHolderThirdType.img_photo.getContext()).load(data.get(position).imageUrl)
                            .placeholder(R.drawable.default_load_school_ico).error(R.drawable.default_load_school_ico)
                            .into(viewHolderThirdType.img_photo);
                    viewHolderThirdType.img_take.setVisibility(View.GONE);
                    viewHolderThirdType.rel_photo.setVisibility(View.VISIBLE);
                } else {
                    viewHolderThirdType.img_take.setVisibility(View.VISIBLE);
                    viewHolderThirdType.rel_photo.setVisibility(View.GONE);
                }
                viewHolderThirdType.img_take.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On Android 6.0+ the runtime CAMERA permission is checked first. When it
                        // is missing, the row is recorded before the request, because the
                        // permission result is delivered to the activity and not to this listener.
                        // Below 6.0, CameraUtils.isCameraCanUse decides instead.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                setPhotoPosition(position);
                                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                            } else {
                                openCamera(position);
                            }
                        }else{
                            if (CameraUtils.isCameraCanUse()) {
                                //调用打开相机的方法
                                openCamera(position);
                            } else {
                                ToastUtils.makeText(context, "请打开相机权限", Toast.LENGTH_LONG);
                            }
                        }

                    }
                });
                // Final copy of the holder, so the anonymous delete listener can reach this row's
                // views.
                final ViewHolderThirdType finalViewHolderThirdType1 = viewHolderThirdType;
                viewHolderThirdType.img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalViewHolderThirdType1.rel_photo.setVisibility(View.GONE);
                        finalViewHolderThirdType1.img_take.setVisibility(View.VISIBLE);
                        // The empty string makes the next getView show the take button again, the
                        // same state the two visibility calls just set.
                        data.get(position).imageUrl = "";
                    }
                });

                break;
        }
        return convertView;
    }

    /**
     * Chooses the file the picked image goes to and sets up the activity's FileUtils, then offers
     * a two-item dialog: index 0 picks from the gallery, index 1 takes a photo.
     */
    public void openCamera(final int position) {
        // With external storage mounted, the file sits in the app's external Pictures directory;
        // otherwise it goes to internal files storage, under the same uploadRegisterPic.jpg name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
            activity.sdCardPath = file;
        } else {
            activity.sdCardPath = new File(context.getFilesDir(), "/uploadRegisterPic.jpg");
        }
        activity.fileUtils = new FileUtils(context);
        new AlertDialog.Builder(context)
                .setItems(new String[]{"从相册选择", "拍照上传"}, new DialogInterface.OnClickListener() {

                    protected Object clone() throws CloneNotSupportedException {
                        return super.clone();
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The gallery branch records the row itself, since it does not
                                // pass through camera().
                                setPhotoPosition(position);
                                Intent intent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    activity.startActivityForResult(intent, 8);
                                } else {
                                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    activity.startActivityForResult(intent, 8);
                                }
                                break;
                            case 1:
                                // This is the same permission gate as the take button, with
                                // request code 1; when the permission is already held, camera()
                                // records the row and launches.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                    } else {
                                        camera(position);
                                    }
                                }else{
                                    if (CameraUtils.isCameraCanUse()) {
                                        camera(position);
                                    } else {
                                        ToastUtils.makeTip(context, "请打开相机权限", Toast.LENGTH_LONG);
                                    }
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Launches the system camera, telling it through EXTRA_OUTPUT to write to temp.jpg in the
     * external storage root, under request code 7. Without mounted external storage it only shows
     * a tip.
     */
    private void camera(final int position) {
        // 判断内存卡是否可用，可用的话就进行存储
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            setPhotoPosition(position);
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            // The target file is kept in the activity's temp field, outside this adapter.
            activity.temp = new File(Environment.getExternalStorageDirectory(),
                    "temp.jpg");
            getImageByCamera
                    .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.temp));
            activity.startActivityForResult(getImageByCamera, 7);
        } else {
            ToastUtils.makeTip(context, "请确认已经插入SD卡", 0);
        }

    }

    /**
     * Called before the gallery launch, the camera launch and the take-button permission request;
     * getPhotoPosition returns the last value, or -1 if none was set.
     */
    public void setPhotoPosition(int position) {
        this.position = position;
    }

    public int getPhotoPosition() {
        return position;
    }

    /**
     * Holders are built fresh on every getView and never stored as a tag; they only group the
     * views found in the just-inflated layout.
     */
    private class ViewHolderFirstType {
        TextView txt_name;
        TextView txt_value;
        RelativeLayout rel_info;
    }


    private class ViewHolderSecondType {
        EditText edt_value;
    }

    private class ViewHolderThirdType {
        TextView txt_name;
        ImageView img_take;
        RelativeLayout rel_photo;
        ImageView img_photo;
        ImageView img_delete;
    }
}
