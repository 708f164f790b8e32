/*
 * Lets the user choose an avatar from a three-column grid of nine cells and upload it to the
 * device. mAvatarResList and mAvatarNameList line up by index; the first eight cells are bundled
 * images, and the ninth (index 8) shows a user photo once one has been cropped. mCurPosition is
 * the shared selection: onCreate sets it by matching the incoming avatarPath suffix, grid and
 * checkbox taps change it, a finished crop sets it to 8, and the adapter's convert reads it to
 * tick one cell. Tapping cell 8 opens a camera or gallery menu; permission results, the capture or
 * pick result and then ClipImageActivity follow before the cropped path reaches mSelectedPath. The
 * title's confirm text calls uploadAvatar, which turns the selection into a File and closes the
 * page once the upload succeeds.
 */
package com.lenovo.homeedgeserver.ui.mine.accountmanage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.deviceapi.api.user.SetUserAvatarOneDeviceApi;
import com.lenovo.homeedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.mine.ClipImageActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.SpacesItemDecoration;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更改用户头像 页面
 */
public class AvatarActivity extends MyBaseActivity
{

    private static final String TAG = "AvatarActivity";
    /**
     * Request codes are distinct so that onActivityResult and onRequestPermissionsResult can tell
     * each flow apart by code alone.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * Used only for the camera permission request raised from showTipsDialog.
     */
    private static final int CAMERA_OK = 111;
    private UserGridListAdapter mAdapter;
    /**
     * Both lists must keep the same length and order, since uploadAvatar reads a drawable and its
     * file name from them with the same mCurPosition.
     */
    private final ArrayList<Integer> mAvatarResList = new ArrayList<>();
    private final ArrayList<String> mAvatarNameList = new ArrayList<>();
    /**
     * -1 means no cell is selected, 0 to 7 are bundled images, and 8 is the cropped user photo.
     */
    private int mCurPosition;
    /**
     * Set by gotoCamera and read back when the REQUEST_CAPTURE result arrives.
     */
    private File tempFile;
    /**
     * Path from ClipImageActivity's "path" extra; once non-empty, cell 8 shows this photo and
     * uploadAvatar sends it.
     */
    private String mSelectedPath;
    /**
     * Replaced by the intent extra in onCreate whenever an intent is present.
     */
    private String avatarPath = "avatar_1.png";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_recyclerview);
        Intent intent = getIntent();
        if (intent != null)
        {
            avatarPath = intent.getStringExtra("avatarPath");
            // -1 is kept if no bundled name matches the incoming path, for example when the
            // current avatar is an uploaded photo with another file name.
            mCurPosition = -1;
        }
        initAvatar();
        if (!EmptyUtils.isEmpty(avatarPath))
        {
            for (String avatar : mAvatarNameList)
            {
                // Suffix match: a path ending in "avatar_3.png" sets mCurPosition to 2; the loop
                // does not break, so a later match would win.
                if (avatarPath.endsWith(avatar))
                {
                    mCurPosition = mAvatarNameList.indexOf(avatar);
                }
            }
        }else {
            // An empty path preselects the first cell.
            mCurPosition = 0;
        }
        initViews();
    }

    private void initAvatar()
    {
        mAvatarResList.add(R.drawable.avatar_1);
        mAvatarResList.add(R.drawable.avatar_2);
        mAvatarResList.add(R.drawable.avatar_3);
        mAvatarResList.add(R.drawable.avatar_4);
        mAvatarResList.add(R.drawable.avatar_5);
        mAvatarResList.add(R.drawable.avatar_6);
        mAvatarResList.add(R.drawable.avatar_7);
        mAvatarResList.add(R.drawable.avatar_8);
        mAvatarResList.add(R.drawable.avatar_9);

        mAvatarNameList.add("avatar_1.png");
        mAvatarNameList.add("avatar_2.png");
        mAvatarNameList.add("avatar_3.png");
        mAvatarNameList.add("avatar_4.png");
        mAvatarNameList.add("avatar_5.png");
        mAvatarNameList.add("avatar_6.png");
        mAvatarNameList.add("avatar_7.png");
        mAvatarNameList.add("avatar_8.png");
        mAvatarNameList.add("avatar_9.png");
    }

    private void initViews()
    {
        TitleBackLayout layout_title = $(R.id.layout_title);
        layout_title.setTitle(R.string.share_select_user);
        layout_title.setOnClickBack(this);
        layout_title.setRightTxtVisible(View.VISIBLE);
        layout_title.setRightTxt(R.string.confirm);
        layout_title.addRightTxtClickListener((v) ->
        {
            uploadAvatar();
        });

        RecyclerView recyclerView = $(R.id.recycler_view);
        // Three columns; the spacing of 30 matches the 30 the adapter subtracts from each cell's
        // width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(30, 30));
        mAdapter = new UserGridListAdapter(R.layout.item_gridview_avatar, mAvatarResList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((adapter, view, position) ->
        {
            // Index 8 is the ninth cell; tapping it never selects it directly but opens the source
            // menu, and the selection arrives later from the crop result.
            if (position == 8) // 本地照片
            {
                showTypeDialog();
                return;
            }
            mCurPosition = position;
            mAdapter.notifyDataSetChanged();
        });

        // Registering cb_select routes checkbox taps to the child listener, which selects any
        // position, index 8 included, without opening the menu.
        mAdapter.addChildClickViewIds(R.id.cb_select);

        mAdapter.setOnItemChildClickListener((adapter, view, position) ->
        {
            if (view.getId() == R.id.cb_select)
            {
                mCurPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The permission request fires from the dismiss listener, so it runs only after the user
     * closes the explanation; outside taps and cancel are turned off, leaving the button as the
     * way to close it.
     */
    private void showTipsDialog()
    {
        AvatarActivity activity = this;
        new LenovoDialog.Builder(this).title(R.string.tips_request_camera).
                content(R.string.tips_request_camera_content).neutral(R.string.know).setCancelable(false).setTouchCancelable(false).onNeutral((dialog, action) ->
        {
            dialog.dismiss();
        }).dismissListener((d) ->
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
        }).show();
    }

    private void showTypeDialog()
    {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.txt_camera));
        list.add(getResources().getString(R.string.txt_select_from_photo));

        new MenuDialog.Builder(this).setGravity(Gravity.BOTTOM).setTxtListGravity(Gravity.CENTER).setList(list).setListener
                (new MenuDialog.OnListener<String>()
                {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String data)
                    {
                        // Positions follow the menu list order: 0 is camera, 1 is gallery.
                        switch (position)
                        {
                            case 0: // 打开照相机
                                // Runtime permission checks start at API 23; on older versions
                                // this choice does nothing.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                {
                                    if (ContextCompat.checkSelfPermission(AvatarActivity.this, android.Manifest.permission.CAMERA) ==
                                            PackageManager.PERMISSION_GRANTED)
                                    {
                                        gotoCamera();
                                    } else
                                    {
                                        // 申请权限
                                        showTipsDialog();
                                    }
                                }
                                break;
                            case 1: // 从照片中选择
                                //判断是否有这个权限
                                if (ContextCompat.checkSelfPermission(AvatarActivity.this, android.Manifest.permission
                                        .READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED)
                                {
                                    // The answer comes back in onRequestPermissionsResult under
                                    // READ_EXTERNAL_STORAGE_REQUEST_CODE, which then opens the
                                    // gallery.
                                    ActivityCompat.requestPermissions(AvatarActivity.this, new String[]{Manifest.permission
                                            .READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                                } else
                                {
                                    gotoPhoto();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog)
                    {

                    }
                }).setAnimStyle(R.style.BottomAnimStyle).show();
    }

    private void uploadAvatar()
    {
        // The listener is set before the file is built, so onStart can show the loading indicator
        // once uploadAvatar is called.
        SetUserAvatarOneDeviceApi api = new SetUserAvatarOneDeviceApi(mLoginSession);
        api.setListener(new SetUserAvatarOneDeviceApi.OnSetUserAvatarListener()
        {
            @Override
            public void onStart(String s)
            {
                AvatarActivity.this.showLoading(R.string.uploading);
            }

            @Override
            public void onSuccess(String result, File file)
            {
                // The uploaded file is removed after success, then the page closes and
                // AccountManageActivity reloads the avatar in its onResume.
                new DeleteFileApi().delete(file);
                AvatarActivity.this.dismissLoading();
                finish();
            }

            @Override
            public void onFailure(String s, int errorNo, String strMsg)
            {
                AvatarActivity.this.dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });

        File mFile = null;
        // With no selection only a toast appears; mFile stays null and nothing is uploaded.
        if (mCurPosition == -1)
        {
            ToastHelper.showToast(getString(R.string.tip_no_avatar));
        } else if (mCurPosition < 8)
        {
            String path = mAvatarNameList.get(mCurPosition);
            int drawable = mAvatarResList.get(mCurPosition);
            // A bundled drawable is written to a file under the session's download path, with its
            // bundled name such as avatar_3.png passed as the name argument.
            mFile = FileUtils.drawableToFile(AvatarActivity.this, drawable, path, mLoginSession.getDownloadPath() + "/");
        } else
        {
            // Index 8 uploads the cropped file from mSelectedPath.
            mFile = new File(mSelectedPath);
        }
        if (mFile != null)
        {
            // The file length is cast to int for the upload call.
            api.uploadAvatar(mFile, mFile.getName(), (int) mFile.length());
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    private void gotoCamera()
    {
        Log.d("evan", "*****************打开相机********************");
        // 获得可写的存储卡路径
        String state = Environment.getExternalStorageDirectory().getPath();
        // Photos go to an image folder at the root of external storage; FileUtils.checkDirPath is
        // handed this path before the file is created.
        String temp = state + "/image/";
        // 创建上一级目录和一个新的文件名
        tempFile = new File(FileUtils.checkDirPath(temp), System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo into tempFile, which is why the result
        // handler reads tempFile instead of the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void gotoPhoto()
    {
        Log.d("evan", "*****************打开图库********************");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    /**
     * Sends a captured or picked image to ClipImageActivity; a null Uri is ignored so no cropping
     * screen opens.
     */
    public void gotoClipActivity(Uri uri)
    {
        if (uri == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Uri uri = null;
        switch (requestCode)
        {
            case REQUEST_CAPTURE: // 调用相机拍照
                if (resultCode == RESULT_OK)
                {
                    uri = Uri.fromFile(tempFile);
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_PICK:  // 直接从相册获取
                if (resultCode == RESULT_OK)
                {
                    // A gallery pick returns the chosen image's content Uri in the result intent.
                    uri = data.getData();
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_CROP_PHOTO:  // 取得裁剪后的图片
                if (resultCode == RESULT_OK)
                {
                    // A crop result with no data Uri is dropped and the current selection stays
                    // unchanged.
                    if (data.getData() == null)
                    {
                        return;
                    }
                    mSelectedPath = data.getStringExtra("path");
                    // Selecting 8 makes uploadAvatar take the cropped-file branch, and the redraw
                    // shows the photo in the ninth cell.
                    mCurPosition = 8;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    public class UserGridListAdapter extends BaseQuickAdapter<Integer, BaseViewHolder>
    {
        /**
         * Shared by every cell but applied only to the photo overlay of the ninth cell.
         */
        private RelativeLayout.LayoutParams layoutParams;

        UserGridListAdapter(int layoutResId, @Nullable List<Integer> data)
        {
            super(layoutResId, data);
            DisplayMetrics dm = AvatarActivity.this.getResources().getDisplayMetrics();
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            // Each side is a third of the screen width minus 30, e.g. a 1080-pixel-wide screen
            // gives 1080 / 3 - 30 = 330 pixels.
            layoutParams.width = dm.widthPixels / 3 - 30;
            layoutParams.height = dm.widthPixels / 3 - 30;
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item)
        {
            ImageView iv_icon_add = helper.getView(R.id.iv_icon_add);
            RelativeLayout layout_nav = helper.getView(R.id.layout_nav);
            CheckBox cbSelect = helper.getView(R.id.cb_select);

            helper.setImageResource(R.id.iv_icon, item);
            cbSelect.setVisibility(View.VISIBLE);
            // Only the avatar_9 cell can carry the user photo overlay and hides its checkbox until
            // a photo exists.
            if (item == R.drawable.avatar_9)
            {
                if (!EmptyUtils.isEmpty(mSelectedPath))
                {
                    cbSelect.setVisibility(View.VISIBLE);
                    View v = helper.getView(R.id.iv_icon_add);
                    v.setLayoutParams(layoutParams);
                    Glide.with(AvatarActivity.this).
                            load(mSelectedPath).
                            apply(new RequestOptions().
                                    placeholder(R.color.bg_title_gray).
                                    error(R.color.bg_title_gray).
                                    centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(iv_icon_add);
                } else
                {
                    // Clearing the overlay matters because RecyclerView reuses holders, and a
                    // recycled view could otherwise keep an earlier image.
                    iv_icon_add.setImageResource(0);
                    cbSelect.setVisibility(View.GONE);
                }
            } else
            {
                // Every bundled cell clears the overlay for the same reuse reason.
                iv_icon_add.setImageResource(0);
            }
            // Selection is recomputed on every bind, which is why each change of mCurPosition is
            // followed by notifyDataSetChanged.
            if (mCurPosition == helper.getLayoutPosition())
            {
                layout_nav.setSelected(true);
                cbSelect.setChecked(true);
            } else
            {
                layout_nav.setSelected(false);
                cbSelect.setChecked(false);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK)
        {
            // After the camera grant, write access to external storage is also requested, because
            // gotoCamera saves the photo there.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                //判断是否有这个权限
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else
                {
                    gotoCamera();
                }
            } else
            {
                // All paths out of this dialog close the page: the settings button dismisses it,
                // and the dismiss listener then calls finish, just as the cancel button does.
                new LenovoDialog.Builder(this).title(R.string.permission_denied).content(R.string.permission_denied_camera).
                        positive(R.string.txt_setting).onPositive((dialog, action) ->
                {
                    Utils.gotoAppDetailsSettings(AvatarActivity.this);
                    dialog.dismiss();
                }).negative(R.string.cancel).onNegative((dialog, action) ->
                {
                    dialog.dismiss();
                    AvatarActivity.this.finish();
                }).dismissListener(dialog ->
                {
                    AvatarActivity.this.finish();
                }).show();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE)
        {
            // A denied gallery permission is dropped without a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                gotoPhoto();
            }
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                gotoCamera();
            }
        }
    }
}
