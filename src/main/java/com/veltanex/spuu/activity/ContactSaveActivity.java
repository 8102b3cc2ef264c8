/*
 * Lets the user review contact details passed in as JSON, optionally pick a photo, and write
 * everything into the device address book as one new raw contact. initIntent fills the Contact
 * model and init copies it into the edit fields; from then on the edit fields, not the model, are
 * the source for saving. Saving runs on a background thread that inserts a raw contact and then
 * one data row per kind. Success is reported through handler and failure through runOnUiThread, so
 * views are only touched on the main thread. The photo arrives through CameraUtil and
 * onActivityResult and is kept in bitmapPhoto until the save.
 */
package com.veltanex.spuu.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.Contact;
import com.veltanex.spuu.util.CameraUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * 新联系人的保存页面
 */
public class ContactSaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the values parsed from the intent and is read only once, in init, to fill the edit
     * fields.
     */
    private Contact contact = new Contact();

    private Button btnBack;
    private Button btnFinish;
    private TextView txtTitle;
    private ImageView imgContact;

    private EditText edtName; //姓名
    private EditText edtPosition; //职位
    private EditText edtPhone; //电话
    private EditText edtMobile; //手机
    private EditText edtEmail; //邮箱
    private EditText edtCompany; //公司
    private EditText edtNet; //官网
    private EditText edtFax; //传真
    private EditText edtAddress; //地址
    private EditText edtPost; //邮编

    private String content;

    /** 头像的bitmap对象 */
    private Bitmap bitmapPhoto;
    //拍摄图片标识请求
    private static final int PIC_REQUEST_CODE_WITH_DATA = 0x01;
    /**
     * These three request codes are the only ones handled in onActivityResult, and a result
     * carrying any other code is ignored.
     */
    private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 0x02;
    private static final int PIC_Select_CODE_ImageFromLoacal = 0X03;
    /**
     * Created in init with an 80 by 80 size. Both the photo dialog and onActivityResult go through
     * it.
     */
    private CameraUtil caremaUtil;

    /**
     * initIntent must run before init, because init copies the parsed contact into the edit
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.contact_save);

        initIntent();

        init();
    }

    /** 获取Intent携带的json数据信息 */
    private void initIntent() {
        // Each getString throws if its key is missing, and the catch swallows the exception, so
        // parsing stops at the first absent key. For example, with no "company" key, name and
        // position are set and every later field keeps its default. A missing or malformed extra
        // leaves all fields unset, and the page opens with whatever an empty Contact returns.
        content = getIntent().getStringExtra("content");

        try {
            JSONObject jsonObject = new JSONObject(content);
            contact.setName(jsonObject.getString("name"));
            contact.setPosition(jsonObject.getString("position"));
            contact.setCompany(jsonObject.getString("company"));
            contact.setTel(jsonObject.getString("tel"));
            contact.setMobile(jsonObject.getString("mobile"));
            contact.setFax(jsonObject.getString("fax"));
            contact.setEmail(jsonObject.getString("email"));
            contact.setUrl(jsonObject.getString("url"));
            contact.setAddress(jsonObject.getString("address"));
            contact.setPostalcode(jsonObject.getString("postalcode"));

        } catch (Exception e) {
        }

    }

    /** 初始化页面元素 */
    private void init() {
        btnBack = (Button)findViewById(R.id.btn_back); //取消
        btnBack.setOnClickListener(this);
        btnBack.setText("取消");

        btnFinish = (Button)findViewById(R.id.btn_finish); //完成
        btnFinish.setOnClickListener(this);
        btnFinish.setText("完成");

        txtTitle = (TextView)findViewById(R.id.top_title); //标题
        txtTitle.setText("新联系人");

        edtName = (EditText)findViewById(R.id.edit_name); //姓名
        edtName.setText(contact.getName());
        edtPosition = (EditText)findViewById(R.id.edit_position); //职位
        edtPosition.setText(contact.getPosition());
        edtPhone = (EditText)findViewById(R.id.edit_phone); //电话
        edtPhone.setText(contact.getTel());
        edtMobile = (EditText)findViewById(R.id.edit_mobile); //手机
        edtMobile.setText(contact.getMobile());
        edtEmail = (EditText)findViewById(R.id.edit_email); //邮箱
        edtEmail.setText(contact.getEmail());
        edtCompany = (EditText)findViewById(R.id.edit_company); //公司
        edtCompany.setText(contact.getCompany());
        edtNet = (EditText)findViewById(R.id.edit_net); //官网
        edtNet.setText(contact.getUrl());
        edtFax = (EditText)findViewById(R.id.edit_fax); //传真
        edtFax.setText(contact.getFax());
        edtAddress = (EditText)findViewById(R.id.edit_address); //地址
        edtAddress.setText(contact.getAddress());
        edtPost = (EditText)findViewById(R.id.edit_post); //邮编
        edtPost.setText(contact.getPostalcode());

        imgContact = (ImageView)findViewById(R.id.img_contact);
        imgContact.setOnClickListener(this);
        
        // The target image size is set right after construction, before the user can open the
        // photo dialog.
        caremaUtil = new CameraUtil(this);
        caremaUtil.setImgX(80);
        caremaUtil.setImgY(80);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: //取消
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.btn_finish: //完成                
                // A showing dialog means a save has already started, so a second tap is ignored
                // instead of starting another insert thread.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    return;
                }
                mProgressDialog = new AlertDialog.Builder(this).create();
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                // The custom layout is set on the dialog window after show(), so the button and
                // text lookups below find views inside progress_dialog.
                Window window = mProgressDialog.getWindow();
                window.setContentView(R.layout.progress_dialog);
                Button btn = (Button)mProgressDialog.findViewById(R.id.btn_back);
                TextView txtshow = (TextView)mProgressDialog.findViewById(R.id.txt_show);
                txtshow.setText("正在保存中...");
                // The dialog's own button calls doCancel and then dismisses the dialog.
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        doCancel();
                        mProgressDialog.dismiss();
                    }
                });

                // Content-provider inserts run off the main thread. The edit fields are read from
                // this thread as each row is built, so what is saved is their text at that moment.
                new Thread() {
                    @Override
                    public void run() {

                        try {
                            ContentValues values = new ContentValues();
                            //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId    
                            Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);
                            // parseId takes the numeric last path segment of the returned URI.
                            // Every data row below carries this ID in RAW_CONTACT_ID, which
                            // attaches the row to the same contact.
                            long rawContactId = ContentUris.parseId(rawContactUri);
                            // values is cleared between rows so that no column from one kind leaks
                            // into the next row.
                            values.clear();

                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            //设置内容类型    
                            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                            // 设置联系人名字       
                            values.put(StructuredName.GIVEN_NAME, edtName.getText().toString());

                            //向联系人URI添加联系人名字    
                            getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
                            values.clear();

                            // Three phone rows follow (mobile, work and work fax), and each is
                            // inserted even when its field is empty.
                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            //设置联系人的电话号码    
                            values.put(Phone.NUMBER, edtMobile.getText().toString());
                            //设置电话类型    
                            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                            //向联系人电话号码URI添加电话号码    
                            getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
                            values.clear();

                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            //设置联系人的电话号码    
                            values.put(Phone.NUMBER, edtPhone.getText().toString());
                            //设置电话类型    
                            values.put(Phone.TYPE, Phone.TYPE_WORK);
                            //向联系人电话号码URI添加电话号码    
                            getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
                            values.clear();

                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            //设置联系人的电话号码    
                            values.put(Phone.NUMBER, edtFax.getText().toString());
                            //设置电话类型    
                            values.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
                            //向联系人电话号码URI添加电话号码    
                            getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
                            values.clear();

                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                            //设置Email类型    
                            values.put(Email.TYPE, Email.TYPE_WORK);
                            //设置Email    
                            values.put(Email.DATA, edtEmail.getText().toString());
                            getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
                            values.clear();

                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            // Website.MIMETYPE names the same mimetype column as Data.MIMETYPE.
                            values.put(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                            values.put(Website.URL, edtNet.getText().toString());
                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                            values.clear();
                            // 编辑公司信息     
                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            // For the organization kind the generic columns map as DATA1 company,
                            // DATA2 type and DATA4 title, so these puts fill in the company name,
                            // the work type and the position.
                            values.put(Data.DATA2, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                            values.put(Data.DATA1, edtCompany.getText().toString());// 公司名称    
                            values.put(Data.DATA4, edtPosition.getText().toString());// 职位头   
                            values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                            values.clear();

                            //联系地址  
                            values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                rawContactId);
                            // The address text goes into the street field with its postcode beside
                            // it, both on one work-typed postal row.
                            values.put(android.provider.ContactsContract.Data.MIMETYPE,
                                android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                            values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);//联系地址类型  
                            values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                edtAddress.getText().toString());
                            values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                edtPost.getText().toString()); //邮编              
                            getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

                            //头像  
                            if (null != bitmapPhoto) {
                                Bitmap bitmap = bitmapPhoto;
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                //将Bitmap压缩成PNG进行存储  
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                // PNG is lossless, so the quality argument of 100 has no effect on
                                // the bytes stored in Photo.PHOTO.
                                byte[] avatarValues = os.toByteArray();
                                // values still holds the address row at this point, so it is
                                // cleared before the photo columns are added.
                                values.clear();
                                values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                values.put(android.provider.ContactsContract.Data.MIMETYPE,
                                    android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                                values.put(Photo.PHOTO, avatarValues);

                                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
                            }
                            // Reached only after every insert has returned. The handler then runs
                            // on the main thread to show a toast, close the page and hide the
                            // dialog.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            // Toast 只能在主线程中显示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception in the inserts ends the thread here. The
                                    // inserts are separate calls, so rows written before the
                                    // failure stay in the address book, and the page stays open
                                    // after the failure toast.
                                    Toast.makeText(ContactSaveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                    hideProgress();
                                }
                            });
                        }
                    }
                }.start();
                break;
            case R.id.img_contact: //头像

                alertPhotoDialog();
                break;
        }
    }

    /**选择头像的对话框信息*/
    private void alertPhotoDialog() {
        // Offers the items of select_dialog_items: index 0 starts the camera and index 1 the
        // gallery through CameraUtil, and any other index does nothing.
        new AlertDialog.Builder(ContactSaveActivity.this).setTitle("选择头像").setItems(R.array.select_dialog_items,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] items = getResources().getStringArray(R.array.select_dialog_items);
                    switch (which) {
                        case 0:
                            caremaUtil.Camera();
                            break;
                        case 1:
                            caremaUtil.getPhotoFromGallery();
                            break;
                    }

                }
            }).create().show();
    }

    /**
     * Created as a field, so it binds to the main thread's looper when the activity is built. Any
     * message it receives is treated as a finished save.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(ContactSaveActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            hideProgress();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled camera or gallery leaves the
        // previous photo in place.
        if (resultCode == RESULT_OK) {//-1
            switch (requestCode) {
                case PIC_REQUEST_CODE_WITH_DATA:
                    // The returned bitmap both previews in imgContact and becomes the photo
                    // written on save.
                    bitmapPhoto = data.getParcelableExtra("data");
                    imgContact.setImageBitmap(bitmapPhoto);
                    break;
                case PIC_REQUEST_CODE_SELECT_CAMERA:
                    // bitmapPhoto is set only in the PIC_REQUEST_CODE_WITH_DATA branch, so this
                    // branch changes nothing that the save reads directly.
                    caremaUtil.picselectcodCamera();
                    break;
                case PIC_Select_CODE_ImageFromLoacal:
                    // The gallery's content URI is handed to CameraUtil, and data must be non-null
                    // for this branch.
                    Uri uri = data.getData();
                    caremaUtil.selectImageFormLocal(uri);
                    break;

            }
        }

    }
}
