/*
 * Implements a form screen for asking for help with a fault. The user picks brand, model and
 * system from lists loaded from the server and a fault type from a second list, types a custom
 * model and a description, and attaches up to three pictures. Each picture comes from the camera
 * or the album, is uploaded at once, and the name the server returns is kept for its slot. Submit
 * validates the fields and sends the texts, the fault type and the three picture names; on success
 * it broadcasts and resets the form. The field type carries the active picture slot across the
 * popup, the picker result and the upload callback, so it must not change while those steps run.
 */
package com.pelvinix.um.fault.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.adapter.BasicTypeAdapter;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.Machine;
import com.pelvinix.um.data.MyFault;
import com.pelvinix.um.data.UmSystem;
import com.pelvinix.um.data.model.BasicType;
import com.pelvinix.um.utils.FileUtils;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.ImageViewActivity;
import com.pelvinix.umserver.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeekHelpFragment extends Fragment implements View.OnClickListener {
    private View mLayout;
    private TextView tvBrand;
    private TextView tvModel;
    private TextView tvSystem;
    private TextView tvQuesType;
    private EditText edtQuestion;
    private EditText edtModel;

    private ImageView mImgPic0;
    private ImageView mImgPic1;
    private ImageView mImgPic2;

    private PopupWindow selectPopup;
    private PopupWindow picturePopup;
    private ListView lv_group;

    private LayoutInflater mInflater;
    private BasicTypeAdapter mAdapter;
    private View selectPopupView;
    private View picturePopupView;

    private List<BasicType> listBrands = new ArrayList<>();
    private List<BasicType> listModels = new ArrayList<>();
    private List<BasicType> listSystems = new ArrayList<>();
    private List<BasicType> listTypes = new ArrayList<>();

    /**
     * Set while a submit is in progress so repeated taps on the submit button are ignored; every
     * validation exit and both response callbacks clear it again.
     */
    private boolean haveSubmit = false;
    /**
     * Local file paths of the pictures in slots 0 to 2, used for the preview screen and for
     * decoding thumbnails after an upload.
     */
    private String picPath0;
    private String picPath1;
    private String picPath2;
    /**
     * Server-side names of the uploaded pictures, sent with the submission; an empty name means
     * the slot holds no picture, and a click on the slot then opens the picture source popup
     * instead of the preview.
     */
    private String picName0 = "";
    private String picName1 = "";
    private String picName2 = "";
    /**
     * Uri of the last camera output file or album pick; only the album path reads it back, right
     * after setting it.
     */
    private Uri photoUri;
    /**
     * Value of the chosen fault-type row; only a pick from the fault-type list sets it, and submit
     * refuses to send while it is empty.
     */
    private String problemType = "";
    /**
     * Index of the picture slot, 0 to 2, that the current camera, album, upload or delete step
     * applies to.
     */
    private int type = 0;
    private ImageView img = null;
    /**
     * Created on first submit and set back to null once a response arrives, so each submit builds
     * a fresh dialog.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Loading animation taken from the background of the loading image; it runs only while a
     * picture upload is pending.
     */
    private AnimationDrawable rocketAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated layout is kept for the life of the fragment, so on a later view creation
        // the same view and its filled-in state are returned, and initUI with its server requests
        // runs only once per instance.
        if (mLayout == null) {
            mLayout = inflater.inflate(R.layout.fragment_seek_help, container, false);
            initUI();
        }
        return mLayout;
    }

    private void initUI() {
        tvBrand = (TextView) mLayout.findViewById(R.id.tv_brand);
        tvModel = (TextView) mLayout.findViewById(R.id.tv_model);
        tvSystem = (TextView) mLayout.findViewById(R.id.tv_system);
        edtModel = (EditText) mLayout.findViewById(R.id.edt_model);
        tvQuesType = (TextView) mLayout.findViewById(R.id.tv_question_type);
        edtQuestion = (EditText) mLayout.findViewById(R.id.edt_question);

        mImgPic0 = (ImageView) mLayout.findViewById(R.id.img_tool_0);
        mImgPic1 = (ImageView) mLayout.findViewById(R.id.img_tool_1);
        mImgPic2 = (ImageView) mLayout.findViewById(R.id.img_tool_2);

        img = (ImageView) mLayout.findViewById(R.id.img_loading);
        rocketAnimation = (AnimationDrawable) img.getBackground();

        initListener();
        initData();
    }

    private void initListener() {
        tvBrand.setOnClickListener(this);
        tvModel.setOnClickListener(this);
        tvSystem.setOnClickListener(this);
        tvQuesType.setOnClickListener(this);
        mImgPic0.setOnClickListener(this);
        mImgPic1.setOnClickListener(this);
        mImgPic2.setOnClickListener(this);
        mLayout.findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * The two requests run independently; each fills its own lists when its response arrives, and
     * until then the matching popup shows an empty list.
     */
    private void initData() {
        getType();
        getData();
    }

    private void getType() {
        // The string argument is passed through unchanged; each entry of the resData array becomes
        // a row whose value is what a pick stores into problemType and whose name is what is
        // shown.
        UmSystem.getInstance().getType(getActivity(), "103", new VolleyListener() {
            @Override
            public void onResponse(String result) {
                Log.e("SeekHelpFragment--getType",""+result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    boolean success = object.optBoolean("success");
                    if (success) {
                        JSONArray resData = object.optJSONArray("resData");
                        int length = resData.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = resData.getJSONObject(i);
                            listTypes.add(new BasicType(obj.optString("value"), obj.optString("name")));
                        }
                    } else {
                        NotifiUtils.showShortToast(getActivity(), "没有加载到数据！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NotifiUtils.showShortToast(getActivity(), "网络异常，无法加载数据！");
            }
        });
    }

    /**
     * The response holds resData with three arrays: brand, an array of groups, and type and
     * system, flat arrays of names.
     */
    private void getData() {
        Machine.getInstance().getData(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("SeekHelpFragment--getData",""+content);
                JSONObject obj;
                try {
                    obj = new JSONObject(content);
                    boolean success = obj.optBoolean("success");
                    if (success) {
                        JSONObject resData = obj.optJSONObject("resData");
                        JSONArray allBrands = resData.optJSONArray("brand");
                        JSONArray models = resData.optJSONArray("type");
                        JSONArray systems = resData.optJSONArray("system");

                        int length1 = allBrands.length();
                        int length2 = models.length();
                        int length3 = systems.length();

                        int i;
                        for (i = 0; i < length1; i++) {
                            // Within each group the first string becomes a "title" row and the
                            // rest become brand rows; for example the group ["A","x","y"] yields
                            // title A, then brands x and y, so the popup shows headed sections.
                            JSONArray brands = allBrands.optJSONArray(i);
                            int length = brands.length();
                            for (int j = 0; j < length; j++) {
                                if(j == 0){
                                    listBrands.add(new BasicType("title", brands.optString(j)));
                                }else {
                                    listBrands.add(new BasicType("brand", brands.optString(j)));
                                }
                            }
                        }

                        for (i = 0; i < length2; i++) {
                            listModels.add(new BasicType("type", models.optString(i)));
                        }
                        // An empty entry is appended to the model list, and likewise to the system
                        // list below, so the user can pick a blank value.
                        listModels.add(new BasicType("type", ""));

                        for (i = 0; i < length3; i++) {
                            listSystems.add(new BasicType("system", systems.optString(i)));
                        }
                        listSystems.add(new BasicType("system", ""));
                    } else {
                        NotifiUtils.showShortToast(getActivity(), "没有加载到数据！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                NotifiUtils.showShortToast(getActivity(), "网络异常，无法加载数据！");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The kept layout is removed from its parent here because a view that still has a parent
        // cannot be added to the new container that the next onCreateView returns it into.
        ViewGroup parent = (ViewGroup) mLayout.getParent();
        parent.removeView(mLayout);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets the support Fragment's private child fragment manager field to null by
            // reflection once the fragment is detached; if the field is missing or not writable
            // the error is only printed and detaching carries on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_brand:
                showPopWindowSelect(tvBrand, "0");
                break;
            case R.id.tv_model:
                showPopWindowSelect(tvModel, "1");
                break;
            case R.id.tv_system:
                showPopWindowSelect(tvSystem, "2");
                break;
            case R.id.btn_submit:
                if (!haveSubmit) {
                    submit();
                }
                break;
            case R.id.tv_question_type:
                showPopWindowSelect(tvQuesType, "3");
                break;
            case R.id.img_tool_0:
                // A slot with an uploaded picture opens the preview screen with its path and
                // index; the result of that screen is handled in onActivityResult, where a delete
                // empties the slot.
                if (!"".equals(picName0)) {
                    Intent intent = new Intent(getActivity(),ImageViewActivity.class);
                    intent.putExtra("img", picPath0);
                    intent.putExtra("id",0);
                    startActivityForResult(intent,8);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    showPopWindowSelectPicture(0);
                }
                break;
            case R.id.img_tool_1:
                if (!"".equals(picName1)) {
                    Intent intent = new Intent(getActivity(),ImageViewActivity.class);
                    intent.putExtra("img", picPath1);
                    intent.putExtra("id",1);
                    startActivityForResult(intent,8);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    showPopWindowSelectPicture(1);
                }
                break;
            case R.id.img_tool_2:
                if (!"".equals(picName2)) {
                    Intent intent = new Intent(getActivity(),ImageViewActivity.class);
                    intent.putExtra("img", picPath2);
                    intent.putExtra("id",2);
                    startActivityForResult(intent, 8);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    showPopWindowSelectPicture(2);
                }
                break;
        }
    }

    /**
     * The brand, model and system view texts are sent as toolSource, toolBrand and toolModel, and
     * the custom model field as toolType, in that order of addInfo arguments.
     */
    private void submit() {
        haveSubmit = true;
        String toolSource = tvBrand.getText().toString().trim();
        String toolBrand = tvModel.getText().toString().trim();
        String toolModel = tvSystem.getText().toString().trim();
        String toolType = edtModel.getText().toString().trim();
        String consultDesc = edtQuestion.getText().toString().trim();

        // Checks run in a fixed order: custom model, fault type, description, then byte lengths;
        // the first failure shows one message, clears haveSubmit and stops.
        String userId = SharedPreferencesUtil.getUserId(getActivity());

        if ("".equals(toolType)) {
            NotifiUtils.showShortToast(getActivity(), "自定义机型不能为空！");
            haveSubmit = false;
        } else if ("".equals(problemType)) {
            NotifiUtils.showShortToast(getActivity(), "故障类型不能为空！");
            haveSubmit = false;
        } else if ("".equals(consultDesc)) {
            NotifiUtils.showShortToast(getActivity(), "问题描述不能为空！");
            haveSubmit = false;
        } else {
            try {
                // Limits are counted in GBK bytes, where an ASCII character takes one byte and a
                // Chinese character two, so 25 Chinese characters (50 bytes) pass the model check
                // and 26 fail. If the charset is unsupported, both length checks are skipped and
                // the submit goes ahead.
                if(toolType.getBytes("GBK").length > 50){
                    NotifiUtils.showShortToast(getActivity(), "自定义机型字数限制在50以内！");
                    haveSubmit = false;
                    return;
                }
                if(consultDesc.getBytes("GBK").length > 800){
                    NotifiUtils.showShortToast(getActivity(), "问题描述字数限制在800以内！");
                    haveSubmit = false;
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createDialog(getActivity());
                progressDialog.setMessage("正在提交中...");
            }
            progressDialog.show();
            // Picture names are sent as they are, so an unused slot is sent as an empty string.
            MyFault.getInstance().addInfo(userId, toolSource, toolBrand, toolModel, toolType, consultDesc, picName0, picName1, picName2, problemType, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.e("SeekHelpFragment--addInfo",""+content);
                    try {
                        JSONObject obj = new JSONObject(content);
                        boolean success = obj.optBoolean("success");
                        if (success) {
                            // A broadcast with this action is sent to tell other screens a new
                            // item was added, before the form is cleared.
                            Intent intent = new Intent();
                            intent.setAction("com.pelvinix.um.fault.fragment");
                            getActivity().sendBroadcast(intent);
                            NotifiUtils.showShortToast(getActivity(), "提交成功！");

                            tvBrand.setText("");
                            tvModel.setText("");
                            tvSystem.setText("");
                            edtModel.setText("");
                            tvQuesType.setText("");
                            edtQuestion.setText("");

                            mImgPic0.setImageResource(R.drawable.breakdown_uploadpic);
                            mImgPic1.setImageResource(R.drawable.breakdown_uploadpic);
                            mImgPic2.setImageResource(R.drawable.breakdown_uploadpic);

                            // The form returns to its first state: only slot 0 visible with the
                            // upload placeholder, and type back to 0.
                            mImgPic1.setVisibility(View.GONE);
                            mImgPic2.setVisibility(View.GONE);
                            type = 0;

                            picPath0 = "";
                            picPath1 = "";
                            picPath2 = "";
                            picName0 = "";
                            picName1 = "";
                            picName2 = "";

                            problemType = "";

                        } else {
                            NotifiUtils.showShortToast(getActivity(), "提交失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a success, a server-side failure or a JSON parse error, so the
                    // flag and the dialog are always reset once a response arrives.
                    haveSubmit = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    NotifiUtils.showShortToast(getActivity(), "网络异常，提交数据失败！");
                    haveSubmit = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * listType selects the list: "0" brands, "1" models, "2" systems, "3" fault types. The popup
     * and its list are built once, with the width tvQuesType had at first use.
     */
    private void showPopWindowSelect(final TextView parent, final String listType) {
        if (selectPopup == null) {
            selectPopupView = mInflater.inflate(R.layout.poplayout_of_listview_select, null);
            lv_group = (ListView) selectPopupView.findViewById(R.id.listview_of_select);
            selectPopup = new PopupWindow(selectPopupView, tvQuesType.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (listType.equals("0")) {
            mAdapter = new BasicTypeAdapter(getActivity(), listBrands);
        } else if (listType.equals("1")) {
            mAdapter = new BasicTypeAdapter(getActivity(), listModels);
        } else if (listType.equals("2")) {
            mAdapter = new BasicTypeAdapter(getActivity(), listSystems);
        } else if (listType.equals("3")) {
            mAdapter = new BasicTypeAdapter(getActivity(), listTypes);
        }

        lv_group.setAdapter(mAdapter);

        // A background drawable is set together with outside-touchable so a tap outside the popup
        // dismisses it.
        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);
        selectPopup.setBackgroundDrawable(new BitmapDrawable());
        // The fault-type list drops down under its own view; the brand, model and system lists all
        // drop down under the brand view.
        if(listType.equals("3")){
            selectPopup.showAsDropDown(parent,0,0);
        }else {
            selectPopup.showAsDropDown(tvBrand,0,0);
        }
        // The listener is set again on each show so it writes into the view and list kind of this
        // call, not the previous one.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BasicType basicType = mAdapter.getItem(position);

                // Picking a section title clears the field rather than filling it with the heading
                // text.
                if (basicType.getType().equals("title")) {
                    parent.setText("");
                } else {
                    // Only the fault-type list records a value besides the shown text; for brand,
                    // model and system the shown text is what submit reads.
                    if (listType.equals("3")) {
                        problemType = basicType.getType();
                    }
                    parent.setText(basicType.getName());
                }

                if (selectPopup != null) {
                    selectPopup.dismiss();
                }
            }
        });
    }

    /**
     * Records the slot first, since the camera and album paths and the later upload all read type
     * to know which slot to fill. The popup and its three buttons are built on first use and
     * reused.
     */
    private void showPopWindowSelectPicture(int i) {
        type = i;
        if (picturePopup == null) {
            picturePopupView = mInflater.inflate(R.layout.popwindow_select_pic, null);
            picturePopup = new PopupWindow(picturePopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            picturePopupView.findViewById(R.id.btn_photography).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picturePopup.dismiss();
                    startCamera();
                }
            });
            picturePopupView.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAlbum();
                    picturePopup.dismiss();
                }
            });
            picturePopupView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picturePopup.dismiss();
                }
            });
        }

        picturePopup.setFocusable(true);
        picturePopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_of_gray_bg));
        picturePopup.setBackgroundDrawable(dw);
        picturePopup.showAtLocation(picturePopupView, Gravity.CENTER, 0, 0);
    }

    private void startCamera() {
        // The camera writes straight to a file on external storage, so without mounted storage no
        // capture is started and only a message is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File out;
            // Each slot gets its own fixed file, so a new photo for the same slot overwrites the
            // previous one.
            switch (type) {
                case 0:
                    picPath0 = getPhotopath(0);
                    out = new File(picPath0);
                    photoUri = Uri.fromFile(out);
                    break;
                case 1:
                    picPath1 = getPhotopath(1);
                    out = new File(picPath1);
                    photoUri = Uri.fromFile(out);
                    break;
                case 2:
                    picPath2 = getPhotopath(2);
                    out = new File(picPath2);
                    photoUri = Uri.fromFile(out);
                    break;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(intent, Constants.START_CAMERA);// 采用ForResult打开
        } else {
            NotifiUtils.showShortToast(getActivity(), "请确认已经插入SD卡！");
        }
    }

    private void startAlbum() {
        // Any image type may be picked; the resulting content Uri is turned into a file path by
        // getPath.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, Constants.START_ALBUM);
    }

    /**
     * Builds the slot's fixed file path under a folder on external storage, creating the folder if
     * needed; for slot 1 the name is img1.jpg.
     */
    private String getPhotopath(int i) {
        String pathUrl = Environment.getExternalStorageDirectory() + "/wmy_um_help/";
        String imageName = "img" + i + ".jpg";
        File file = new File(pathUrl);
        file.mkdirs();// 创建文件夹
        String fileName = pathUrl + imageName;

        return fileName;
    }

    /**
     * Returns the DATA column of the first row that the content resolver gives for uri, or the
     * slot's own file holding a copy of the image when that column is empty.
     */
    public String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};

        // The query cursor is a managed one, so its lifetime is tied to the activity and it is not
        // closed here.
        Cursor cursor = getActivity().managedQuery(uri, projection, null,
                null, null);

        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        String path = cursor.getString(column_index);
        // 没有文件路径的图片（如云端相册）先复制到本栏的图片文件
        if (path == null) path = FileUtils.copyToFile(getActivity(), uri, getPhotopath(type));

        return path;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes pick the branch: camera and album results upload the new picture for slot
        // type, and a delete from the preview screen empties the slot it names.
        super.onActivityResult(requestCode, resultCode, data);
        File out;
        // Request code 8 is the preview screen.
        if (requestCode == Constants.START_CAMERA) {
            // The camera returns no data Uri because it wrote to the file given in EXTRA_OUTPUT,
            // so the slot's stored path is uploaded directly.
            if (Activity.RESULT_OK == resultCode) {
                switch (type) {
                    case 0:
                        out = new File(picPath0);
                        upload(out);
                        break;
                    case 1:
                        out = new File(picPath1);
                        upload(out);
                        break;
                    case 2:
                        out = new File(picPath2);
                        upload(out);
                        break;
                    default:
                        break;
                }
            }
        } else if (requestCode == Constants.START_ALBUM) {
            // 如果未选择照片，返回为空
            if (Activity.RESULT_OK == resultCode && null != data) {
                photoUri = data.getData();
                switch (type) {
                    case 0:
                        // The resolved path replaces the slot's path so the thumbnail and preview
                        // later read the picked image.
                        picPath0 = getPath(photoUri);
                        out = new File(picPath0);
                        upload(out);
                        break;
                    case 1:
                        picPath1 = getPath(photoUri);
                        out = new File(picPath1);
                        upload(out);
                        break;
                    case 2:
                        picPath2 = getPath(photoUri);
                        out = new File(picPath2);
                        upload(out);
                        break;
                }
            }
        } else if (requestCode == 8 && resultCode == Constants.BTN_DELETE && null != data) {
            // The slot index comes back from the preview screen, with 0 as the fallback; the
            // delete clears only the image and name, and the stored path and slot visibility stay
            // as they are.
            type = data.getIntExtra("id",0);
            switch (type) {
                case 0:
                    mImgPic0.setImageResource(R.drawable.breakdown_uploadpic);
                    picName0 = "";
                    break;
                case 1:
                    mImgPic1.setImageResource(R.drawable.breakdown_uploadpic);
                    picName1 = "";
                    break;
                case 2:
                    mImgPic2.setImageResource(R.drawable.breakdown_uploadpic);
                    picName2 = "";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes a thumbnail in two passes: the first reads only the size, the second decodes with a
     * sample size chosen so the long side is brought near 720 wide or 1080 high.
     */
    private Bitmap getimage(String srcPath) {
        Log.e("srcPath",srcPath);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1080f;// 这里设置高度为1080f
        float ww = 720f;// 这里设置宽度为720f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // A 4000×3000 photo is wider than tall and wider than 720, so be = (int)(4000/720) = 5; a
        // 3000×4000 one uses its height, giving (int)(4000/1080) = 3; a square image matches
        // neither branch and is decoded at full size.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /**
     * Uploads one file and, on resCode "0", stores the server name from resData in slot type and
     * shows the thumbnail; the slot is read when the response arrives, not when the upload starts.
     */
    private void upload(File file) {
        List<File> uploadFile = new ArrayList<>();
        uploadFile.add(file);
        img.setVisibility(View.VISIBLE);
        rocketAnimation.start();
        UmSystem.getInstance().upload(uploadFile, Constants.FILE_ORDER, "1", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("SeekHelpFragment--upload",""+content);
                try {
                    JSONObject obj = new JSONObject(content);
                    String resCode = obj.optString("resCode");
                    if("0".equals(resCode)){
                        switch (type) {
                            case 0:
                                mImgPic0.setImageBitmap(getimage(picPath0));
                                picName0 = obj.optString("resData");
                                // A successful upload in slot 0 reveals slot 1, and slot 1 reveals
                                // slot 2, so pictures are added one slot at a time.
                                mImgPic1.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                mImgPic1.setImageBitmap(getimage(picPath1));
                                picName1 = obj.optString("resData");
                                mImgPic2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                mImgPic2.setImageBitmap(getimage(picPath2));
                                picName2 = obj.optString("resData");
                                break;
                            default:
                                break;
                        }
                    }else{
                        NotifiUtils.showShortToast(getActivity(), "图片上传失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading animation is stopped after any response, including a parse error or
                // a failed resCode, so it never stays on after a reply.
                rocketAnimation.stop();
                img.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                NotifiUtils.showShortToast(getActivity(), "网络异常，图片上传失败！");
                rocketAnimation.stop();
                img.setVisibility(View.GONE);
            }
        });
    }

}
